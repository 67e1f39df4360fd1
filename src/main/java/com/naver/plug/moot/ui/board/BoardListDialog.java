/*
 * Fetches the boards of the configured lounge and, on success, shows them in a titled item dialog;
 * a failed fetch shows only a toast with the error message.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

/** Lists the lounge's boards, the current one checked; picking one hands it to the callback. */
public class BoardListDialog {

    public interface OnBoardSelectedListener {
        void onBoardSelected(Board board);
    }

    public static void show(Context context, int currentBoardNo, OnBoardSelectedListener listener) {
        MootApi.getBoards(GlinkSdk.getConfig().getLoungeId(), response -> {
            ItemsDialogFragmentView.Builder builder =
                    ItemsDialogFragmentView.newBuilderWithTitle(context.getString(R.string.moot_board_list));
            for (Board board : response.data) {
                if (board.getBoardNo() == currentBoardNo) {
                    // The count is read before addItem, so it equals the index the current board
                    // is about to take; e.g. the third board gets index 2.
                    builder.setCheckedIndex(builder.getItemCount());
                }
                builder.addItem(board.getBoardName(), () -> listener.onBoardSelected(board));
            }
            builder.show(context);
        }, error -> Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show());
    }
}
