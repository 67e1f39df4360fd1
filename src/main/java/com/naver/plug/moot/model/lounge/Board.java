/*
 * Holds one board of a lounge, identified by its lounge and board numbers, with its name, kind,
 * display style and the time of its latest content, and passes it between Android components as a
 * Parcelable. The public constructor sets only the two numbers and the name, leaving both enum
 * fields at UNKNOWN and the time at zero; afterwards only the time can change, through its setter.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.naver.plug.moot.model.lounge;

import android.os.Parcel;
import android.os.Parcelable;

public class Board implements Parcelable {
    public final static int INVALID_BOARD_ID = -1;

    public enum Type {
        NORMAL, PICKED_POSTS, UNKNOWN
    }

    public enum ViewType {
        NORMAL, TITLE, UNKNOWN
    }

    private long boardNo;

    private long loungeNo;

    private String boardName;

    private Board.Type boardType = Board.Type.UNKNOWN;

    private Board.ViewType boardViewType = Board.ViewType.UNKNOWN;

    private long lastContentCreatedAt;

    public Board(long loungeNo, long boardNo, String boardName) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.boardName = boardName;
    }

    /**
     * Enums are rebuilt from the ordinal that writeToParcel wrote, so reordering the constants in
     * Type or ViewType changes what a parcel decodes to. For example, PICKED_POSTS travels as 1
     * and comes back as Type.values()[1]. A -1 marker restores null rather than UNKNOWN.
     */
    protected Board(Parcel in) {
        boardNo = in.readLong();
        loungeNo = in.readLong();
        boardName = in.readString();
        int tmpBoardType = in.readInt();
        boardType = tmpBoardType == -1 ? null : Type.values()[tmpBoardType];
        int tmpBoardViewType = in.readInt();
        boardViewType = tmpBoardViewType == -1 ? null : ViewType.values()[tmpBoardViewType];
        lastContentCreatedAt = in.readLong();
    }

    public long getBoardNo() {
        return boardNo;
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public String getBoardName() {
        return boardName;
    }

    public Type getBoardType() {
        return boardType;
    }

    public ViewType getBoardViewType() {
        return boardViewType;
    }

    public long getLastContentCreatedAt() {
        return lastContentCreatedAt;
    }

    public void setLastContentCreatedAt(long lastContentCreatedAt) {
        this.lastContentCreatedAt = lastContentCreatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(boardNo);
        dest.writeLong(loungeNo);
        dest.writeString(boardName);
        dest.writeInt(boardType == null ? -1 : boardType.ordinal());
        dest.writeInt(boardViewType == null ? -1 : boardViewType.ordinal());
        dest.writeLong(lastContentCreatedAt);
    }

    public static final Creator<Board> CREATOR = new Creator<Board>() {
        @Override
        public Board createFromParcel(Parcel source) {
            return new Board(source);
        }

        @Override
        public Board[] newArray(int size) {
            return new Board[size];
        }
    };
}
