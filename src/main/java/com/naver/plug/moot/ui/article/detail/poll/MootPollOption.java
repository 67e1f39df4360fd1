/*
 * Binds one answer row of a poll. The constructor finds the text view and applies the theme to the
 * check mark once. update is called on each bind to set the text, the selection and the tap
 * action.
 */
package com.naver.plug.moot.ui.article.detail.poll;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;

/**
 * One answer row of a poll: its subject with the vote count; a tap votes or takes the vote back.
 */
public class MootPollOption {
    private final View view;
    private final TextView text;

    public MootPollOption(View view) {
        this.view = view;
        text = (TextView) view.findViewById(R.id.poll_option_text);
        GlinkSdk.getTheme().applyPollCheck(view.findViewById(R.id.poll_option_check));
    }

    public void update(OnPollVoteListener listener, long topicId, Post.Content.Poll poll,
            Post.Content.Poll.Subject subject) {
        boolean voted = poll.isMyVote(subject.getSubjectNo());
        text.setText(view.getContext().getString(R.string.moot_poll_option, subject.getSubject(),
                subject.getVoteCount()));
        view.setSelected(voted);
        view.setEnabled(!poll.isClosed());
        // A tap sends !voted, the opposite of the current state. A closed poll disables the row,
        // and a null listener removes the tap action.
        view.setOnClickListener(listener == null ? null
                : v -> listener.submitPoll(this, !voted, topicId, poll, subject));
    }
}
