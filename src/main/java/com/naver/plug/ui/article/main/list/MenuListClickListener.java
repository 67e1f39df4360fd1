/*
 * On click, fetches the cafe's board list from the plug API gateway and shows it as a dialog of
 * actions. The board the presenter currently shows is marked as checked. Picking an entry opens
 * that board through TabManager.openMenu. The dialog is built from the response itself, so its
 * order follows the server's menu order.
 */
package com.naver.plug.ui.article.main.list;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cafe's boards and lists them; the picked board opens in its own list.
 */
/* Package */ final class MenuListClickListener implements View.OnClickListener {
    private final ArticlesMainPresenterImpl presenter;

    MenuListClickListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(final View v) {
        RequestBuilders.PLUG_API_GW.get("/cafe/menus", null, Responses.MenuList.class)
                .execute(v.getContext(), new RequestListener<Responses.MenuList>() {
                    @Override
                    public void onSuccess(@NonNull Responses.MenuList response) {
                        List<Pair<String, Runnable>> items = new ArrayList<>();
                        // Stays -1 when the presenter's current board is not among the returned
                        // menus.
                        int checked = -1;
                        for (final Menu menu : response.menus) {
                            if (menu.getMenuId() == presenter.menuId) {
                                // Read before the add, so it equals the index the matching entry
                                // will get; for example, a match at the third menu gives 2.
                                checked = items.size();
                            }
                            items.add(new Pair<String, Runnable>(menu.getMenuName(),
                                    () -> TabManager.openMenu(menu.getMenuId(), true, false)));
                        }
                        ItemsDialogFragmentView.showActions(v.getContext(), null, items, checked);
                    }
                });
    }
}
