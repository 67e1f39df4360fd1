/*
 * Implementers release their row's resources in recycle.
 */
package com.naver.plug.cafe.ui.article.holder;

/**
 * A row holder that frees what it holds when its row view is recycled.
 */
public interface RecyclableHolder {
    void recycle();
}
