/*
 * Models one comment on a post as an Android Parcelable, carrying the ids of its lounge, board and
 * post, its place in a thread, author profile, text, counters, deletion flags and an optional
 * attached Image. writeToParcel and the Parcel constructor must write and read the same fields in
 * the same order, and nested Image, MemeBase and LoungeProfile objects ride along through
 * writeParcelable and readParcelable. Display helpers read from the author profile and fall back
 * to defaults when it is absent. A comment not yet saved is marked by commentNo -1, set by the
 * three-argument constructor and tested by isNewComment.
 */
package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.util.ParcelUtils;
import com.naver.plug.cafe.util.TextHelper;
import com.naver.plug.cafe.util.RelativeDateFormatter;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.moot.model.profile.LoungeProfile;

public class Comment implements Parcelable {
    /**
     * Sentinel comment number that marks a comment with no server-assigned number yet.
     */
    public static final int INVALID_COMMENT_ID = -1;
    /**
     * Android requires this public static CREATOR to rebuild Comments from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
    /**
     * Level returned by getUserLevel when the comment has no author profile.
     */
    public static final int DEFAULT_MOOT_LEVEL = 1;

    private long loungeNo;
    private long boardNo;
    private long postNo;
    /**
     * The boxed fields stay null until populated, so getters that return primitives (getCommentNo,
     * getDepth, getLikeCount, getDislikeCount, getCommentCount, getRankingPoint, getCreatedAt)
     * unbox them and throw NullPointerException when the field is null; call them only once the
     * value is known.
     */
    private Long commentNo;
    private Long depth;
    private Long rootCommentNo;
    private Long parentCommentNo;
    private Long mentionCommentNo;

    private String boardName;
    private String postTitle;
    private Integer postTotalCommentCount;

    private String ancestorPath;
    private LoungeProfile author;
    private String text;
    private Integer likeCount;
    private Integer dislikeCount;
    private Integer commentCount;
    private Integer rankingPoint;
    private Long createdAt;
    private boolean userDeletion = false;
    private boolean forcedDeletion = false;
    private boolean publicationStop = false;
    private Image image;
    private LoungeProfile mentionCommentAuthor;

    /**
     * Cache filled by getFormattedDate; it is neither parceled nor copied by copyComment, so each
     * new instance computes it again on first use.
     */
    private String formattedDate;


    /**
     * For a comment not yet saved: commentNo becomes -1, so isNewComment returns true, and every
     * other boxed field stays null.
     */
    public Comment(long loungeNo, long boardNo, long postNo) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.postNo = postNo;
        this.commentNo = (long) INVALID_COMMENT_ID;
    }

    /**
     * For an existing comment whose number is already known.
     */
    public Comment(long loungeNo, long boardNo, long postNo, long commentNo) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.postNo = postNo;
        this.commentNo = commentNo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field must be done identically in both places, or every later value is read from the wrong
     * position.
     */
    protected Comment(Parcel in) {
        this.loungeNo = ParcelUtils.readNullableLong(in);
        this.boardNo = ParcelUtils.readNullableLong(in);
        this.postNo = ParcelUtils.readNullableLong(in);
        this.commentNo = ParcelUtils.readNullableLong(in);
        this.depth = ParcelUtils.readNullableLong(in);
        this.rootCommentNo = ParcelUtils.readNullableLong(in);
        this.parentCommentNo = ParcelUtils.readNullableLong(in);
        this.mentionCommentNo = ParcelUtils.readNullableLong(in);
        this.boardName = in.readString();
        this.postTitle = in.readString();
        this.postTotalCommentCount = ParcelUtils.readNullableInteger(in);
        this.ancestorPath = in.readString();
        // Nested Parcelables are read with their own class's loader so the Parcel can instantiate
        // the right type.
        this.author = in.readParcelable(LoungeProfile.class.getClassLoader());
        this.text = in.readString();
        this.likeCount = ParcelUtils.readNullableInteger(in);
        this.dislikeCount = ParcelUtils.readNullableInteger(in);
        this.commentCount = ParcelUtils.readNullableInteger(in);
        this.rankingPoint = ParcelUtils.readNullableInteger(in);
        this.createdAt = ParcelUtils.readNullableLong(in);
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.mentionCommentAuthor = in.readParcelable(LoungeProfile.class.getClassLoader());
        // The three flags come back as bytes, where 1 means true and any other value false.
        this.userDeletion = in.readByte() == 1;
        this.forcedDeletion = in.readByte() == 1;
        this.publicationStop = in.readByte() == 1;
    }

    /**
     * Builds a new Comment field by field; author, image and mentionCommentAuthor are assigned by
     * reference, so a change made through one copy, such as image.setAttached, shows in the other,
     * while formattedDate starts empty and is recomputed.
     */
    public Comment copyComment() {
        Comment comment = new Comment(loungeNo, boardNo, postNo);
        comment.loungeNo = loungeNo;
        comment.boardNo = boardNo;
        comment.postNo = postNo;

        comment.commentNo = commentNo;
        comment.depth = depth;
        comment.rootCommentNo = rootCommentNo;
        comment.parentCommentNo = parentCommentNo;
        comment.mentionCommentNo = mentionCommentNo;

        comment.ancestorPath = ancestorPath;
        comment.author = author;
        comment.boardName = boardName;
        comment.postTitle = postTitle;
        comment.postTotalCommentCount = postTotalCommentCount;
        comment.text = text;
        comment.likeCount = likeCount;
        comment.dislikeCount = dislikeCount;
        comment.commentCount = commentCount;
        comment.rankingPoint = rankingPoint;
        comment.createdAt = createdAt;
        comment.userDeletion = userDeletion;
        comment.forcedDeletion = forcedDeletion;
        comment.publicationStop = publicationStop;
        comment.image = image;
        comment.mentionCommentAuthor = mentionCommentAuthor;
        return comment;
    }

    public void setMentionCommentNo(long mentionCommentNo) {
        this.mentionCommentNo = mentionCommentNo;
    }

    public String getBoardName() {
        return boardName;
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public long getPostNo() {
        return postNo;
    }

    /**
     * Returns -1 for a comment built with the three-argument constructor.
     */
    public long getCommentNo() {
        return commentNo;
    }

    /**
     * Accepts null, after which getCommentNo and isNewComment throw NullPointerException on
     * unboxing.
     */
    public void setCommentNo(Long commentNo) {
        this.commentNo = commentNo;
    }

    public long getDepth() {
        return depth;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public Integer getPostTotalCommentCount() {
        return postTotalCommentCount;
    }

    public Long getRootCommentNo() {
        return rootCommentNo;
    }

    public Long getParentCommentNo() {
        return parentCommentNo;
    }

    public String getAncestorPath() {
        return ancestorPath;
    }

    public LoungeProfile getAuthor() {
        return author;
    }

    /**
     * The stored text is kept exactly as given to setText or read from the Parcel, and is
     * unescaped only here, on every call.
     */
    public String getText() {
        return TextHelper.unescapeHtml(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getRankingPoint() {
        return rankingPoint;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isUserDeletion() {
        return userDeletion;
    }

    public void setUserDeletion(boolean userDeletion) {
        this.userDeletion = userDeletion;
    }

    public boolean isForcedDeletion() {
        return forcedDeletion;
    }

    public boolean isPublicationStop() {
        return publicationStop;
    }

    public void setPublicationStop(boolean stop) {
        this.publicationStop = stop;
    }

    /**
     * This and isPostDeleted, isReply, isDeleted, getCafeMemberLevel and getReplyCount return
     * constants whatever the fields hold; isDeleted is false even when userDeletion is true, so
     * deletion state must be read through isUserDeletion or isForcedDeletion.
     */
    public boolean isPostHidden() {
        return false;
    }

    public boolean isPostDeleted() {
        return false;
    }

    public LoungeProfile getMentionCommentAuthor() {
        return mentionCommentAuthor;
    }

    /**
     * Unboxes commentNo and compares it with -1: true right after the three-argument constructor,
     * false once setCommentNo stores a real number; a null commentNo throws NullPointerException.
     */
    public boolean isNewComment() {
        return commentNo == INVALID_COMMENT_ID;
    }

    public boolean isReply() {
        return false;
    }

    public boolean isDeleted() {
        return false;
    }

    /**
     * False when there is no author; otherwise compares the author's user number with the one held
     * by MootSession.
     */
    public boolean isMine() {
        LoungeProfile profile = getAuthor();
        return profile != null && profile.getUserNo() == MootSession.getUserNo();
    }

    /**
     * String concatenation turns the user number into its decimal text, so 1234 becomes "1234";
     * with no author the result is an empty string.
     */
    public String getUserIdNo() {
        LoungeProfile profile = getAuthor();
        return profile != null ? "" + profile.getUserNo() : "";
    }

    /**
     * Unlike the name and title helpers, this yields null rather than an empty string when there
     * is no author.
     */
    public String getAuthorProfileImage() {
        LoungeProfile profile = getAuthor();
        return profile != null ? profile.getProfileImageUrl() : null;
    }

    public String getUserName() {
        LoungeProfile profile = getAuthor();
        return profile != null ? profile.getUserName() : "";
    }

    public String getUserTitle() {
        LoungeProfile profile = getAuthor();
        return profile != null ? profile.getUserTitle() : "";
    }

    /**
     * With no author the level is DEFAULT_MOOT_LEVEL, that is 1.
     */
    public int getUserLevel() {
        LoungeProfile profile = getAuthor();
        return profile != null ? profile.getLevel() : DEFAULT_MOOT_LEVEL;
    }

    public int getCafeMemberLevel() {
        return 0;
    }

    public int getReplyCount() {
        return 0;
    }

    /**
     * Formats createdAt once and keeps the result, so later calls return the same text even as
     * time passes.
     */
    public String getFormattedDate() {
        if (formattedDate == null) {
            formattedDate = RelativeDateFormatter.formatTimestampRelative(createdAt);
        }
        return formattedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, passing flags on to nested
     * Parcelables; formattedDate is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableLong(dest, loungeNo);
        ParcelUtils.writeNullableLong(dest, boardNo);
        ParcelUtils.writeNullableLong(dest, postNo);
        ParcelUtils.writeNullableLong(dest, commentNo);
        ParcelUtils.writeNullableLong(dest, depth);
        ParcelUtils.writeNullableLong(dest, rootCommentNo);
        ParcelUtils.writeNullableLong(dest, parentCommentNo);
        ParcelUtils.writeNullableLong(dest, mentionCommentNo);
        dest.writeString(boardName);
        dest.writeString(postTitle);
        ParcelUtils.writeNullableInteger(dest, postTotalCommentCount);
        dest.writeString(ancestorPath);
        dest.writeParcelable(author, flags);
        dest.writeString(text);
        ParcelUtils.writeNullableInteger(dest, likeCount);
        ParcelUtils.writeNullableInteger(dest, dislikeCount);
        ParcelUtils.writeNullableInteger(dest, commentCount);
        ParcelUtils.writeNullableInteger(dest, rankingPoint);
        ParcelUtils.writeNullableLong(dest, createdAt);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(mentionCommentAuthor, flags);
        // Each flag is written as one byte, 1 for true and 0 for false, after all other fields,
        // matching the last three reads in the constructor.
        dest.writeByte((byte) (userDeletion ? 1 : 0));
        dest.writeByte((byte) (forcedDeletion ? 1 : 0));
        dest.writeByte((byte) (publicationStop ? 1 : 0));
    }

    /**
     * Describes an image attached to a comment: ids, URLs, a type string, photo metadata and an
     * optional MemeBase; its package-private fields use primitive types, so its numbers are never
     * null and default to 0.
     */
    public static class Image implements Parcelable {
        long loungeNo;
        long boardNo;
        long postNo;
        long commentNo;
        String imageUrl;
        int memeBaseNo;
        String imageType;
        long createdAt;
        String stillImageUrl;
        PhotoMetadata metadata;
        MemeBase memeBase;
        /**
         * transient keeps this out of Gson's JSON, but writeToParcel still carries it, so it
         * survives a Parcel round trip.
         */
        transient boolean isAttached = false;

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

        /**
         * Reads in the same order writeToParcel below writes, ending with the isAttached byte.
         */
        protected Image(Parcel in) {
            loungeNo = in.readLong();
            boardNo = in.readLong();
            postNo = in.readLong();
            commentNo = in.readLong();
            imageUrl = in.readString();
            memeBaseNo = in.readInt();
            imageType = in.readString();
            createdAt = in.readLong();
            stillImageUrl = in.readString();
            metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
            memeBase = in.readParcelable(MemeBase.class.getClassLoader());
            isAttached = in.readByte() == 1;
        }

        /**
         * Leaves numbers at 0, object fields null and isAttached false.
         */
        public Image() {
        }

        public boolean isAttached() {
            return isAttached;
        }

        public void setAttached(boolean isAttached) {
            this.isAttached = isAttached;
        }

        public long getLoungeNo() {
            return loungeNo;
        }

        public long getBoardNo() {
            return boardNo;
        }

        public long getPostNo() {
            return postNo;
        }

        public long getCommentNo() {
            return commentNo;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getMemeBaseNo() {
            return memeBaseNo;
        }

        public void setMemeBaseNo(int memeBaseNo) {
            this.memeBaseNo = memeBaseNo;
        }

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public PhotoMetadata getMetadata() {
            return metadata;
        }

        public void setMetadata(PhotoMetadata metadata) {
            this.metadata = metadata;
        }

        public MemeBase getMemeBase() {
            return memeBase;
        }

        public void setMemeBase(MemeBase memeBase) {
            this.memeBase = memeBase;
        }

        public void setStillImageUrl(String stillImageUrl) {
            this.stillImageUrl = stillImageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Primitive writers are used for the numeric fields; this order must match the Parcel
         * constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(loungeNo);
            dest.writeLong(boardNo);
            dest.writeLong(postNo);
            dest.writeLong(commentNo);
            dest.writeString(imageUrl);
            dest.writeInt(memeBaseNo);
            dest.writeString(imageType);
            dest.writeLong(createdAt);
            dest.writeString(stillImageUrl);
            dest.writeParcelable(metadata, flags);
            dest.writeParcelable(memeBase, flags);
            dest.writeByte(isAttached ? (byte) 1 : 0);
        }

        public enum TYPE {
            PHOTO, MEME, GIPHY
        }
    }

    /**
     * Holds an image URL and its photo metadata, parceled in that order.
     */
    public static class MemeBase implements Parcelable {
        String imageUrl;
        PhotoMetadata metadata;

        public static final Creator<MemeBase> CREATOR = new Creator<MemeBase>() {
            @Override
            public MemeBase createFromParcel(Parcel in) {
                return new MemeBase(in);
            }

            @Override
            public MemeBase[] newArray(int size) {
                return new MemeBase[size];
            }
        };

        /**
         * Package-private constructor used by CREATOR; reads in the same order writeToParcel
         * writes.
         */
        MemeBase(Parcel in) {
            imageUrl = in.readString();
            metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
        }

        public MemeBase() {
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * Both setters return this so calls can be chained, for example new
         * MemeBase().setImageUrl(url).setMetadata(meta).
         */
        public MemeBase setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public MemeBase setMetadata(PhotoMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageUrl);
            dest.writeParcelable(metadata, flags);
        }
    }
}
