/*
 * Renders a poll inside a post: the poll title, then one inflated option row per subject, each
 * filled by MootPollOption with the vote listener and the poll's content number.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.detail.poll.MootPollOption;
import com.naver.plug.moot.ui.article.detail.poll.OnPollVoteListener;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class ArticleVoteHolder {
    private final TextView title;
    private final ViewGroup options;

    public ArticleVoteHolder(View itemView) {
        title = (TextView) itemView.findViewById(R.id.vote_title);
        options = (ViewGroup) itemView.findViewById(R.id.vote_options);
    }

    public void bind(MootArticleDetailFragmentView view, MootPoll mootPoll, OnPollVoteListener listener) {
        Post.Content.Poll poll = mootPoll.pollContent.getContent();
        title.setText(poll.getTitle());
        // Old rows are removed first, so binding again rebuilds the options instead of appending
        // duplicates; a poll without subjects ends here with the title only.
        options.removeAllViews();
        if (poll.getSubjects() == null) {
            return;
        }
        for (Post.Content.Poll.Subject subject : poll.getSubjects()) {
            View row = LayoutInflater.from(options.getContext())
                    .inflate(R.layout.item_article_vote_option, options, false);
            options.addView(row);
            new MootPollOption(row).update(listener, mootPoll.pollContent.getContentNo(), poll, subject);
        }
    }
}
