/*
 * Models a post and its typed body blocks, and moves them between JSON (through Gson) and Android
 * Parcels. Each block is a Content subclass that wraps one payload class: text, photo, meme,
 * giphy, video, poll, snippet, lfg or a free-form map. PostDeserializer reads the contentType key
 * to pick the subclass, then calls initialize so the transient className is set. When a Post is
 * parceled, each block is written after its class name, and the Parcel constructor reads that name
 * back to choose a class loader before it reads the block. Every Parcel constructor here must read
 * its fields in exactly the order its writeToParcel writes them.
 */
package com.naver.plug.moot.model.Post;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.naver.plug.cafe.util.ParcelUtils;
import com.naver.plug.cafe.util.TextHelper;
import com.naver.plug.cafe.util.json.GsonHolder;
import com.naver.plug.moot.model.User.LfgUserProfile;
import com.naver.plug.moot.model.User.LoungeUserProfile;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.comment.PhotoMetadata;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a post's counters, flags, author, comments and an ordered list of content blocks. Gson or
 * the Parcel constructor fills most fields. Setters exist just for the lounge, board and post
 * numbers, the title, the comment count and the contents.
 */
@SuppressWarnings({"unused"})
public class Post implements Parcelable
{
    // JSON key whose value PostDeserializer passes to TYPE.parseOf to choose the concrete Content
    // subclass.
    public static final String JSON_CONTENT_TYPE = "contentType";
    // Android calls this to rebuild a Post from the bytes that writeToParcel produced.
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>()
    {
        @Override
        public Post createFromParcel(Parcel source)
        {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size)
        {
            return new Post[size];
        }
    };
    // Image type that the public Photo constructor assigns. Photos read from a parcel keep
    // whatever type was stored.
    private static final String IMAGE_TYPE_PHOTO = "PHOTO";
    private String groupId;
    private String boardName;
    private long loungeNo;
    private long boardNo;
    private long postNo;
    private String title;
    private LoungeUserProfile author; // 글쓴사람정보
    private int readCount;
    private int likeCount;
    private int dislikeCount;
    private int commentCount;
    private long createdAt;
    private String shareUrl;
    private Viewer viewer;
    // Ordered body blocks. When parceled, each element's className is written just before it, and
    // that name decides which class loader reads the element back.
    private List<Content> contents;
    private List<Comment> comments;
    private int mediaCount;
    // Written with writeSerializable, so the whole map, or a null, survives a parcel round trip.
    private HashMap<String, String> postRequestParams;
    private boolean hidden;
    private boolean deleted;
    // Enum written as Serializable; Java serializes enum constants by name.
    private TAG sortingTag;
    private String deleteReason;
    private String loungeName;
    private String loungeIconUrl;

    // Addresses a new post by lounge and board number only. Every other field keeps its Java
    // default (null, 0 or false) until it is set.
    @SuppressWarnings("WeakerAccess")
    public Post(long loungeNo, long boardNo)
    {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
    }

    // Gson uses a no-argument constructor when one exists, filling the fields reflectively
    // afterwards.
    public Post() {}

    // Reads the fields in exactly the order writeToParcel writes them. A field added on one side
    // must be added at the same position on the other side, or every later read returns shifted
    // data.
    protected Post(Parcel in)
    {
        this.groupId = in.readString();
        this.loungeName = in.readString();
        this.boardName = in.readString();
        this.loungeNo = in.readLong();
        this.boardNo = in.readLong();
        this.postNo = in.readLong();
        // The five int counters follow the three longs, in the same order as the writes.
        this.readCount = in.readInt();
        this.likeCount = in.readInt();
        this.dislikeCount = in.readInt();
        this.commentCount = in.readInt();
        this.mediaCount = in.readInt();
        this.createdAt = in.readLong();
        this.shareUrl = in.readString();
        // Viewer travels as a Serializable; a null viewer reads back as null.
        this.viewer = (Viewer) in.readSerializable();
        this.title = in.readString();
        this.author = in.readParcelable(LoungeUserProfile.class.getClassLoader());
        // Always a fresh list here. A post parceled with null contents wrote size 0, so it comes
        // back with an empty list rather than null.
        this.contents = new ArrayList<>();
        int size = in.readInt();
        // each content is preceded by its class name, used to pick the class loader
        for (int i = 0; i < size; i++)
        {
            // This is the name that the element's getClassName returned, for example the fully
            // qualified name of Post.PhotoContent.
            String className = in.readString();
            ClassLoader currentClassLoader = null;
            try
            {
                // readParcelable uses this loader to look up the CREATOR of the class name that
                // writeParcelable stored.
                currentClassLoader = Class.forName(className).getClassLoader();
            }
            catch (ClassNotFoundException e)
            {
                // If the name no longer resolves to a class, UnknownContent's loader is used
                // instead of failing at this point.
                currentClassLoader = UnknownContent.class.getClassLoader();
            }
            finally
            {
                // Placed in finally so that one element is consumed for each counted entry
                // whichever loader was chosen, which keeps the stream aligned for the fields after
                // the list.
                contents.add(in.readParcelable(currentClassLoader));
            }
        }
        // createTypedArrayList turns the marker that writeTypedList wrote for a null list back
        // into null. An empty list stays empty.
        this.comments = in.createTypedArrayList(Comment.CREATOR);
        // Unchecked cast; writeToParcel stored this same HashMap field at this position.
        this.postRequestParams = (HashMap<String, String>) in.readSerializable();
        // Booleans travel as single bytes, 1 for true; any other value reads as false.
        this.hidden = in.readByte() == 1;
        this.deleted = in.readByte() == 1;
        this.sortingTag = (TAG) in.readSerializable();
        this.deleteReason = in.readString();
        this.loungeIconUrl = in.readString();
    }

    public String getBoardName()
    {
        return boardName;
    }

    public long getLoungeNo()
    {
        return loungeNo;
    }

    public void setLoungeNo(long loungeNo)
    {
        this.loungeNo = loungeNo;
    }

    public long getBoardNo()
    {
        return boardNo;
    }

    public void setBoardNo(long boardNo)
    {
        this.boardNo = boardNo;
    }

    public long getPostNo()
    {
        return postNo;
    }

    public void setPostNo(long postNo)
    {
        this.postNo = postNo;
    }

    // Passes the stored title through three TextHelper calls, innermost first: removeLineBreaks,
    // then unescapeHtml, then trimText. setTitle stores the raw value, so what this returns can
    // differ from what was set.
    public String getTitle()
    {
        return TextHelper.trimText(TextHelper.unescapeHtml(TextHelper.removeLineBreaks(title)));
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public LoungeUserProfile getAuthor()
    {
        return author;
    }

    public int getReadCount()
    {
        return readCount;
    }

    public int getLikeCount()
    {
        return likeCount;
    }

    public int getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(int commentCount)
    {
        this.commentCount = commentCount;
    }

    public long getCreatedAt()
    {
        return createdAt;
    }

    public Viewer getViewer()
    {
        return viewer;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    // Returns the live list, so a caller's changes affect this post and whatever is parceled next.
    public List<Content> getContents()
    {
        return contents;
    }

    public void setContents(List<Content> contents)
    {
        this.contents = contents;
    }

    public List<Comment> getComments()
    {
        return comments;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    // 0 because no field here is written as a file descriptor.
    @Override
    public int describeContents()
    {
        return 0;
    }

    // This order is the contract with Post(Parcel). In the contents loop, className goes before
    // each element because the reader needs the name before it can pick a class loader.
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.groupId);
        dest.writeString(this.loungeName);
        dest.writeString(this.boardName);
        dest.writeLong(this.loungeNo);
        dest.writeLong(this.boardNo);
        dest.writeLong(this.postNo);
        dest.writeInt(this.readCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.dislikeCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.mediaCount);
        dest.writeLong(this.createdAt);
        dest.writeString(this.shareUrl);
        // Written with writeSerializable, which Viewer supports by implementing Serializable.
        dest.writeSerializable(this.viewer);
        dest.writeString(this.title);
        dest.writeParcelable(this.author, flags);
        // Null contents count as zero elements, so nothing more is written for the list.
        int size = contents == null ? 0 : contents.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++)
        {
            // className has to be set, either by Content's field initializer or by initialize,
            // because Post(Parcel) resolves a class from it.
            dest.writeString(contents.get(i).className);
            // writeParcelable records the element's own class name and then calls its
            // writeToParcel, which begins by writing className again.
            dest.writeParcelable(contents.get(i), flags);
        }
        // Each comment is written through its own writeToParcel; a null list is written as a
        // marker.
        dest.writeTypedList(this.comments);
        dest.writeSerializable(this.postRequestParams);
        dest.writeByte(this.hidden ? (byte) 1 : 0);
        dest.writeByte(this.deleted ? (byte) 1 : 0);
        dest.writeSerializable(this.sortingTag);
        dest.writeString(this.deleteReason);
        dest.writeString(this.loungeIconUrl);
    }

    // Base of every body block, holding a content number, the raw contentType string and a payload
    // T. Subclasses differ only in the payload type, their CREATOR and the class name they report.
    public static abstract class Content<T extends Parcelable> implements Parcelable
    {
        long contentNo;
        String contentType;
        T content;
        /**
         * Transient, so Gson neither reads nor writes it. The initializer calls the subclass's
         * getClassName during construction; each override returns a class literal's name, so it
         * needs no subclass state.
         */
        transient String className = getClassName();

        public Content() {}

        public Content(String contentType, T content)
        {
            this();
            this.contentType = contentType;
            this.content = content;
        }

        /**
         * Reads what writeToParcel wrote: className (replacing the initializer's value),
         * contentNo, contentType and then the payload. contentType decides which payload class
         * loader is used.
         */
        protected Content(Parcel in)
        {
            this();
            this.className = in.readString();
            this.contentNo = in.readLong();
            this.contentType = in.readString();
            // Example: contentType "meme" parses to MEME, so Meme's loader reads the payload. A
            // null, empty or unrecognized type takes the default branch with Unknown's loader.
            switch (TYPE.parseOf(contentType))
            {
                case TEXT:
                    content = in.readParcelable(Text.class.getClassLoader());
                    break;
                case PHOTO:
                    content = in.readParcelable(Photo.class.getClassLoader());
                    break;
                case MEME:
                    content = in.readParcelable(Meme.class.getClassLoader());
                    break;
                case GIPHY:
                    content = in.readParcelable(Giphy.class.getClassLoader());
                    break;
                case VIDEO:
                    content = in.readParcelable(Video.class.getClassLoader());
                    break;
                case POLL:
                    content = in.readParcelable(Poll.class.getClassLoader());
                    break;
                case SNIPPET:
                    content = in.readParcelable(Snippet.class.getClassLoader());
                    break;
                default:
                    content = in.readParcelable(Unknown.class.getClassLoader());
                    break;
            }
        }

        /**
         * Parses the stored string on every call rather than caching it; unrecognized strings
         * yield UNKNOWN.
         */
        public TYPE getContentType()
        {
            return TYPE.parseOf(contentType);
        }

        public long getContentNo()
        {
            return contentNo;
        }

        public T getContent()
        {
            return content;
        }

        public void setContent(T content)
        {
            this.content = content;
        }

        /**
         * Must return the fully qualified name of a concrete Content subclass that has a CREATOR,
         * because Post(Parcel) loads that class by name.
         */
        protected abstract String getClassName();

        /**
         * Resets className from getClassName. This is needed after Gson builds an instance: Gson
         * skips transient fields, and no subclass here has a no-argument constructor, so Gson may
         * allocate one without running field initializers and leave className null.
         * PostDeserializer calls this before returning.
         */
        void initialize()
        {
            className = getClassName();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Writes className first to match the read order in Content(Parcel). The payload goes
         * through writeParcelable, so its own creator is found on the way back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.className);
            dest.writeLong(this.contentNo);
            dest.writeString(this.contentType);
            dest.writeParcelable(this.content, 0);
        }

        /**
         * Known contentType values. UNKNOWN is what parseOf returns for anything else.
         */
        public enum TYPE
        {
            TEXT,
            PHOTO,
            MEME,
            GIPHY,
            VIDEO,
            POLL,
            SNIPPET,
            LFG,
            UNKNOWN;

            /**
             * Matches the value against the constant names without regard to case and never
             * returns null. Examples: "Poll" gives POLL, "link" gives UNKNOWN, and null or ""
             * gives UNKNOWN without entering the loop.
             */
            public static TYPE parseOf(String value)
            {
                TYPE type = UNKNOWN;
                if (value != null && !value.isEmpty())
                {
                    for (TYPE i : TYPE.values())
                    {
                        // Both sides are uppercased, so any mix of case matches; the first match
                        // ends the loop.
                        if (value.toUpperCase().equals(i.name().toUpperCase()))
                        {
                            type = i;
                            break;
                        }
                    }
                }
                return type;
            }
        }

        /**
         * Text block payload. It keeps the raw string, the hashtags and, when set through setText,
         * the CharSequence it came from.
         */
        public static class Text implements Parcelable
        {

            String text;
            List<String> hashtags;
            /**
             * Held only in memory. Neither writeToParcel nor the Parcel constructor carries it, so
             * a Text read from a parcel has it as null.
             */
            CharSequence spannedText;

            /**
             * hashtags and spannedText stay null until set.
             */
            public Text(String text)
            {
                this.text = text;
            }

            protected Text(Parcel in)
            {
                this.text = in.readString();
                this.hashtags = in.createStringArrayList();
            }

            /**
             * Returns "" when TextHelper.isEmptyText reports the text as empty, and otherwise the
             * HTML-unescaped text. The stored field itself is not changed.
             */
            public String getText()
            {
                return TextHelper.isEmptyText(text) ? "" : TextHelper.unescapeHtml(this.text);
            }

            public List<String> getHashtags()
            {
                return hashtags;
            }

            public void setHashtags(List<String> hashtags)
            {
                this.hashtags = hashtags;
            }

            /**
             * Keeps the given CharSequence, which may carry spans, plus a String copy that JSON
             * and parcels use; null clears both.
             */
            public void setText(CharSequence text)
            {
                this.spannedText = text;
                this.text = text != null ? text.toString() : null;
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(this.text);
                dest.writeStringList(this.hashtags);
            }

            public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>()
            {
                @Override
                public Text createFromParcel(Parcel source)
                {
                    return new Text(source);
                }

                @Override
                public Text[] newArray(int size)
                {
                    return new Text[size];
                }
            };
        }

        /**
         * Photo payload and base class of Meme and Giphy, which append their own fields after
         * Photo's in the parcel.
         */
        public static class Photo implements Parcelable
        {
            public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>()
            {
                @Override
                public Photo createFromParcel(Parcel source)
                {
                    return new Photo(source);
                }

                @Override
                public Photo[] newArray(int size)
                {
                    return new Photo[size];
                }
            };
            String imageUrl;
            String imageType;
            PhotoMetadata metadata;
            //Local use.
            transient boolean isNew;
            /**
             * Being transient, isNew and original are skipped by Gson. Both are still written to
             * the parcel, so they survive parcel round trips but never appear in JSON.
             */
            transient boolean original;

            /**
             * Builds a Photo for a locally chosen image. metadata stays null and imageType is set
             * to IMAGE_TYPE_PHOTO.
             */
            public Photo(String imageUrl, boolean isNew)
            {
                this.imageUrl = imageUrl;
                this.isNew = isNew;
                this.imageType = IMAGE_TYPE_PHOTO;
            }

            /**
             * Reads in the same order writeToParcel writes: type, url, metadata, then the two flag
             * bytes, where any non-zero byte means true.
             */
            protected Photo(Parcel in)
            {
                this.imageType = in.readString();
                this.imageUrl = in.readString();
                this.metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
                this.isNew = in.readByte() != 0;
                this.original = in.readByte() != 0;
            }

            public String getImageUrl()
            {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl)
            {
                this.imageUrl = imageUrl;
            }

            public PhotoMetadata getMetadata()
            {
                return metadata;
            }

            public void setMetadata(PhotoMetadata metadata)
            {
                this.metadata = metadata;
            }

            public boolean isNew()
            {
                return isNew;
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(this.imageType);
                dest.writeString(this.imageUrl);
                dest.writeParcelable(this.metadata, flags);
                dest.writeByte(this.isNew ? (byte) 1 : 0);
                dest.writeByte(this.original ? (byte) 1 : 0);
            }
        }

        /**
         * Photo extended with memeBaseNo and memeBase; its parcel layout is Photo's fields
         * followed by those two.
         */
        public static class Meme extends Photo
        {
            int memeBaseNo;
            MemeBase memeBase;

            /**
             * super(in) must consume Photo's fields before the meme fields are read, since they
             * come first in the stream.
             */
            Meme(Parcel in)
            {
                super(in);
                this.memeBaseNo = in.readInt();
                this.memeBase = in.readParcelable(MemeBase.class.getClassLoader());
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // Same order as the constructor: Photo's fields first, then this class's.
                super.writeToParcel(dest, flags);
                dest.writeInt(this.memeBaseNo);
                dest.writeParcelable(this.memeBase, flags);
            }

            public static final Parcelable.Creator<Meme> CREATOR = new Parcelable.Creator<Meme>()
            {
                @Override
                public Meme createFromParcel(Parcel source)
                {
                    return new Meme(source);
                }

                @Override
                public Meme[] newArray(int size)
                {
                    return new Meme[size];
                }
            };
        }

        /**
         * Photo extended with a still image url, which is appended after Photo's fields in the
         * parcel.
         */
        public static class Giphy extends Photo
        {
            String stillImageUrl;

            Giphy(Parcel in)
            {
                super(in);
                this.stillImageUrl = in.readString();
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                super.writeToParcel(dest, flags);
                dest.writeString(this.stillImageUrl);
            }

            public static final Parcelable.Creator<Giphy> CREATOR = new Parcelable.Creator<Giphy>()
            {
                @Override
                public Giphy createFromParcel(Parcel source)
                {
                    return new Giphy(source);
                }

                @Override
                public Giphy[] newArray(int size)
                {
                    return new Giphy[size];
                }
            };
        }

        /**
         * Video payload, a different class from Snippet.Video. isNew is transient for JSON yet
         * parceled. path is transient and not parceled, so it exists only in this instance.
         */
        public static class Video implements Parcelable
        {

            transient boolean isNew;
            PhotoMetadata metadata;
            String imageUrl;
            transient String path;
            String videoId;

            /**
             * videoId and metadata stay null until they are set.
             */
            public Video(String imageUrl, boolean isNew)
            {
                this.imageUrl = imageUrl;
                this.isNew = isNew;
            }

            /**
             * Order is videoId, imageUrl, the isNew byte, then metadata. This differs from Photo's
             * order, so the two layouts are not interchangeable.
             */
            protected Video(Parcel in)
            {
                this.videoId = in.readString();
                this.imageUrl = in.readString();
                this.isNew = in.readByte() != 0;
                this.metadata = in.readParcelable(PhotoMetadata.class.getClassLoader());
            }

            public String getVideoId()
            {
                return videoId;
            }

            public void setVideoId(String videoId)
            {
                this.videoId = videoId;
            }

            public String getImageUrl()
            {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl)
            {
                this.imageUrl = imageUrl;
            }

            public String getPath()
            {
                return path;
            }

            public void setPath(String path)
            {
                this.path = path;
            }

            public boolean isNew()
            {
                return isNew;
            }

            public PhotoMetadata getMetadata()
            {
                return metadata;
            }

            public void setMetadata(PhotoMetadata metadata)
            {
                this.metadata = metadata;
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(this.videoId);
                dest.writeString(this.imageUrl);
                dest.writeByte(this.isNew ? (byte) 1 : 0);
                dest.writeParcelable(this.metadata, flags);
            }

            public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>()
            {
                @Override
                public Video createFromParcel(Parcel source)
                {
                    return new Video(source);
                }

                @Override
                public Video[] newArray(int size)
                {
                    return new Video[size];
                }
            };
        }

        /**
         * Poll payload with its subjects and the votes recorded in myVotes. myVotes is not part of
         * the parcel, so a Poll read from a parcel has no recorded votes until toggled.
         */
        public static class Poll implements Parcelable
        {
            long votingPeriod;
            List<Subject> subjects;
            String title;
            boolean closed;
            boolean modifiable;
            boolean multiSelectAllowed;
            int voteCount;
            long createdAt;
            List<Integer> myVotes;

            /**
             * Field order matches writeToParcel: title first, then the subjects, then the flags
             * and numbers.
             */
            Poll(Parcel in)
            {
                this.title = in.readString();
                this.subjects = in.createTypedArrayList(Subject.CREATOR);
                this.multiSelectAllowed = in.readByte() != 0;
                this.votingPeriod = in.readLong();
                this.closed = in.readByte() != 0;
                this.modifiable = in.readByte() != 0;
                this.voteCount = in.readInt();
                this.createdAt = in.readLong();
            }

            /**
             * Returns the title HTML-unescaped; the stored value stays as set.
             */
            public String getTitle()
            {
                return TextHelper.unescapeHtml(this.title);
            }

            public void setTitle(String title)
            {
                this.title = title;
            }

            public List<Subject> getSubjects()
            {
                return subjects;
            }

            /**
             * contains autoboxes subjectNo; a null myVotes counts as no votes.
             */
            public boolean isMyVote(int subjectNo)
            {
                return myVotes != null && myVotes.contains(subjectNo);
            }

            /**
             * Adds or removes one subject number in myVotes and does not consult
             * multiSelectAllowed, so any single-choice limit has to be applied by the caller.
             * Example: starting from null, toggling 3 gives [3], toggling 5 gives [3, 5], and
             * toggling 3 again leaves [5].
             */
            public void toggleMyVote(int subjectNo)
            {
                if (isMyVote(subjectNo))
                {
                    // Integer.valueOf selects remove(Object). remove(int) would treat 3 as a list
                    // index, dropping the fourth element or throwing IndexOutOfBoundsException.
                    myVotes.remove(Integer.valueOf(subjectNo));
                }
                else
                {
                    if (myVotes == null)
                    {
                        myVotes = new ArrayList<>();
                    }
                    myVotes.add(subjectNo);
                }
            }

            public boolean isMultiSelectAllowed()
            {
                return multiSelectAllowed;
            }

            public long getCreatedAt()
            {
                return createdAt;
            }

            public long getVotingPeriod()
            {
                return votingPeriod;
            }

            public int getVoteCount()
            {
                return voteCount;
            }

            public boolean isClosed()
            {
                return closed;
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(this.title);
                dest.writeTypedList(this.subjects);
                dest.writeByte((byte) (this.multiSelectAllowed ? 1 : 0));
                dest.writeLong(this.votingPeriod);
                dest.writeByte((byte) (this.closed ? 1 : 0));
                dest.writeByte((byte) (this.modifiable ? 1 : 0));
                dest.writeInt(this.voteCount);
                dest.writeLong(this.createdAt);
            }

            public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>()
            {
                @Override
                public Poll createFromParcel(Parcel in)
                {
                    return new Poll(in);
                }

                @Override
                public Poll[] newArray(int size)
                {
                    return new Poll[size];
                }
            };


            /**
             * One poll option, holding its number, its text and its vote tally; it is parceled in
             * that order.
             */
            public static class Subject implements Parcelable
            {
                int subjectNo;
                String subject;
                int voteCount;

                Subject(Parcel in)
                {
                    this.subjectNo = in.readInt();
                    this.subject = in.readString();
                    this.voteCount = in.readInt();
                }

                public int getSubjectNo()
                {
                    return subjectNo;
                }

                public String getSubject()
                {
                    return subject;
                }

                public void setSubject(String subject)
                {
                    this.subject = subject;
                }

                public int getVoteCount()
                {
                    return voteCount;
                }

                public void setVoteCount(int voteCount)
                {
                    this.voteCount = voteCount;
                }

                @Override
                public int describeContents()
                {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags)
                {
                    dest.writeInt(this.subjectNo);
                    dest.writeString(this.subject);
                    dest.writeInt(this.voteCount);
                }

                public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>()
                {
                    @Override
                    public Subject createFromParcel(Parcel in)
                    {
                        return new Subject(in);
                    }

                    @Override
                    public Subject[] newArray(int size)
                    {
                        return new Subject[size];
                    }
                };
            }
        }

        /**
         * Payload made of a title, image url, url, description, domain and type, image dimensions,
         * and an optional nested video. Inside this class the name Video means Snippet.Video.
         */
        public static class Snippet implements Parcelable
        {
            String title;
            String image;
            String url;
            String description;
            String domain;
            String type;
            Video video;

            /**
             * Gson accepts either "image_width" or "imageWidth" when reading, and writes
             * "image_width".
             */
            @SerializedName(value = "image_width", alternate = "imageWidth")
            int imageWidth;
            @SerializedName(value = "image_height", alternate = "imageHeight")
            int imageHeight;

            /**
             * Order matches writeToParcel. The nested video is read last with Snippet.Video's
             * loader, and a null video that writeParcelable wrote comes back as null.
             */
            Snippet(Parcel in)
            {
                title = in.readString();
                image = in.readString();
                url = in.readString();
                description = in.readString();
                domain = in.readString();
                type = in.readString();
                imageWidth = in.readInt();
                imageHeight = in.readInt();
                video = in.readParcelable(Video.class.getClassLoader());
            }

            /**
             * Only the title and description are HTML-unescaped; the other getters return the
             * stored strings as they are.
             */
            public String getTitle()
            {
                return TextHelper.unescapeHtml(title);
            }

            public String getImage()
            {
                return image;
            }

            public String getUrl()
            {
                return url;
            }

            public String getDescription()
            {
                return TextHelper.unescapeHtml(description);
            }

            public String getDomain()
            {
                return domain;
            }

            public String getType()
            {
                return type;
            }

            public Video getVideo()
            {
                return video;
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(title);
                dest.writeString(image);
                dest.writeString(url);
                dest.writeString(description);
                dest.writeString(domain);
                dest.writeString(type);
                dest.writeInt(imageWidth);
                dest.writeInt(imageHeight);
                dest.writeParcelable(video, flags);
            }

            public static final Creator<Snippet> CREATOR = new Creator<Snippet>()
            {
                @Override
                public Snippet createFromParcel(Parcel in)
                {
                    return new Snippet(in);
                }

                @Override
                public Snippet[] newArray(int size)
                {
                    return new Snippet[size];
                }
            };

            /**
             * Nested media record of a Snippet, with a url, secure url, type and size. It is
             * unrelated to Content.Video despite the shared simple name.
             */
            public static class Video implements Parcelable
            {
                String url;
                String secureUrl;
                String type;
                int width;
                int height;

                /**
                 * Reads url, secureUrl, type, width and height in the same order writeToParcel
                 * writes them.
                 */
                protected Video(Parcel in)
                {
                    url = in.readString();
                    secureUrl = in.readString();
                    type = in.readString();
                    width = in.readInt();
                    height = in.readInt();
                }

                public String getUrl()
                {
                    return url;
                }

                public String getType()
                {
                    return type;
                }

                public int getWidth()
                {
                    return width;
                }

                public int getHeight()
                {
                    return height;
                }

                @Override
                public int describeContents()
                {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags)
                {
                    dest.writeString(url);
                    dest.writeString(secureUrl);
                    dest.writeString(type);
                    dest.writeInt(width);
                    dest.writeInt(height);
                }

                public static final Creator<Video> CREATOR = new Creator<Video>()
                {
                    @Override
                    public Video createFromParcel(Parcel in)
                    {
                        return new Video(in);
                    }

                    @Override
                    public Video[] newArray(int size)
                    {
                        return new Video[size];
                    }
                };
            }
        }

        /**
         * Lfg payload. lfgNo and createdAt are boxed Longs, so an absent JSON value stays null
         * instead of becoming 0.
         */
        public static class Lfg implements Parcelable
        {
            Long lfgNo;
            Long createdAt;
            long closedAt;
            int maxMemberCount;
            String platform;
            boolean mic;
            boolean closed;
            long hostUserNo;
            boolean notify;
            List<LfgUserProfile> memberList;
            @Expose(serialize = false, deserialize = false)
            long closedTimePeriod;

            /**
             * Order matches writeToParcel. The two ParcelUtils long reads must stay paired,
             * position for position, with the two writeNullableLong calls.
             */
            Lfg(Parcel in)
            {
                this.lfgNo = ParcelUtils.readNullableLong(in);
                this.createdAt = ParcelUtils.readNullableLong(in);
                this.closedAt = in.readLong();
                this.maxMemberCount = in.readInt();
                this.platform = in.readString();
                this.mic = in.readByte() != 0;
                this.closed = in.readByte() != 0;
                this.hostUserNo = in.readLong();
                this.notify = in.readByte() != 0;
                // The member list is read with LfgUserProfile's creator, which matches
                // writeTypedList on the write side.
                this.memberList = in.createTypedArrayList(LfgUserProfile.CREATOR);
                this.closedTimePeriod = in.readLong();
            }

            public boolean isMic()
            {
                return mic;
            }

            public void setMic(boolean mic) { this.mic = mic; }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                ParcelUtils.writeNullableLong(dest, lfgNo);
                ParcelUtils.writeNullableLong(dest, createdAt);
                dest.writeLong(closedAt);
                dest.writeInt(maxMemberCount);
                dest.writeString(platform);
                dest.writeByte((byte) (mic ? 1 : 0));
                dest.writeByte((byte) (closed ? 1 : 0));
                dest.writeLong(hostUserNo);
                dest.writeByte((byte) (notify ? 1 : 0));
                dest.writeTypedList(memberList);
                dest.writeLong(closedTimePeriod);
            }


            @Override
            public int describeContents()
            {
                return 0;
            }

            public static final Creator<Lfg> CREATOR = new Creator<Lfg>()
            {
                @Override
                public Lfg createFromParcel(Parcel in)
                {
                    return new Lfg(in);
                }

                @Override
                public Lfg[] newArray(int size)
                {
                    return new Lfg[size];
                }
            };
        }

        /**
         * Payload for unrecognized blocks. As a HashMap it holds whatever key/value pairs the
         * content carried, with no fixed schema.
         */
        public static class Unknown extends HashMap<String, Object> implements Parcelable
        {


            /**
             * Reads back the map that writeToParcel serialized as a whole and copies its entries
             * into this new instance.
             */
            Unknown(Parcel in)
            {
                putAll((Map) in.readSerializable());
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // Serializes the map itself, so every stored value must be Serializable for the
                // write to succeed.
                dest.writeSerializable(this);
            }

            public static final Parcelable.Creator<Unknown> CREATOR = new Parcelable.Creator<Unknown>()
            {
                @Override
                public Unknown createFromParcel(Parcel source)
                {
                    return new Unknown(source);
                }

                @Override
                public Unknown[] newArray(int size)
                {
                    return new Unknown[size];
                }
            };

        }
    }


    // Text block. getText and setText forward to the payload, so both require content to be
    // non-null.
    public static class TextContent extends Content<Content.Text>
    {
        public TextContent(Content.Text content)
        {
            // contentType becomes the enum name "TEXT", which parseOf maps back to TEXT.
            super(TYPE.TEXT.name(), content);
        }

        TextContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            // This fully qualified name is written ahead of the block in Post's parcel and
            // resolved again when it is read.
            return TextContent.class.getName();
        }

        public String getText()
        {
            return content.getText();
        }

        public void setText(CharSequence text)
        {
            content.setText(text);
        }

        /**
         * Builds a TextContent on read; Post(Parcel) reaches it through the class loader chosen
         * for the stored class name.
         */
        public static final Creator<TextContent> CREATOR = new Creator<TextContent>()
        {
            @Override
            public TextContent createFromParcel(Parcel in)
            {
                return new TextContent(in);
            }

            @Override
            public TextContent[] newArray(int size)
            {
                return new TextContent[size];
            }
        };
    }

    // Photo block with contentType "PHOTO", built from a Photo payload.
    public static class PhotoContent extends Content<Content.Photo>
    {
        public PhotoContent(Content.Photo content)
        {
            super(TYPE.PHOTO.name(), content);
        }

        PhotoContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return PhotoContent.class.getName();
        }

        public static final Creator<PhotoContent> CREATOR = new Creator<PhotoContent>()
        {
            @Override
            public PhotoContent createFromParcel(Parcel in)
            {
                return new PhotoContent(in);
            }

            @Override
            public PhotoContent[] newArray(int size)
            {
                return new PhotoContent[size];
            }
        };
    }

    // Meme block. Its only constructor reads a Parcel, and PostDeserializer produces it through
    // Gson for contentType MEME.
    public static class MemeContent extends Content<Content.Meme>
    {
        MemeContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return MemeContent.class.getName();
        }

        public static final Creator<MemeContent> CREATOR = new Creator<MemeContent>()
        {
            @Override
            public MemeContent createFromParcel(Parcel in)
            {
                return new MemeContent(in);
            }

            @Override
            public MemeContent[] newArray(int size)
            {
                return new MemeContent[size];
            }
        };
    }

    // Giphy block; PostDeserializer produces it through Gson for contentType GIPHY.
    public static class GiphyContent extends Content<Content.Giphy>
    {
        GiphyContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return GiphyContent.class.getName();
        }

        public static final Creator<GiphyContent> CREATOR = new Creator<GiphyContent>()
        {
            @Override
            public GiphyContent createFromParcel(Parcel in)
            {
                return new GiphyContent(in);
            }

            @Override
            public GiphyContent[] newArray(int size)
            {
                return new GiphyContent[size];
            }
        };
    }

    // Video block with contentType "VIDEO", built from a Content.Video payload, not a Snippet one.
    public static class VideoContent extends Content<Content.Video>
    {
        public VideoContent(Content.Video content)
        {
            super(TYPE.VIDEO.name(), content);
        }

        VideoContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return VideoContent.class.getName();
        }

        public static final Creator<VideoContent> CREATOR = new Creator<VideoContent>()
        {
            @Override
            public VideoContent createFromParcel(Parcel in)
            {
                return new VideoContent(in);
            }

            @Override
            public VideoContent[] newArray(int size)
            {
                return new VideoContent[size];
            }
        };
    }

    // Poll block; PostDeserializer produces it through Gson for contentType POLL.
    public static class PollContent extends Content<Content.Poll>
    {
        PollContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return PollContent.class.getName();
        }

        public static final Creator<PollContent> CREATOR = new Creator<PollContent>()
        {
            @Override
            public PollContent createFromParcel(Parcel in)
            {
                return new PollContent(in);
            }

            @Override
            public PollContent[] newArray(int size)
            {
                return new PollContent[size];
            }

        };
    }

    // Snippet block; PostDeserializer produces it through Gson for contentType SNIPPET.
    public static class SnippetContent extends Content<Content.Snippet>
    {
        SnippetContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return SnippetContent.class.getName();
        }

        public static final Creator<SnippetContent> CREATOR = new Creator<SnippetContent>()
        {
            @Override
            public SnippetContent createFromParcel(Parcel in)
            {
                return new SnippetContent(in);
            }

            @Override
            public SnippetContent[] newArray(int size)
            {
                return new SnippetContent[size];
            }

        };
    }

    // Lfg block; PostDeserializer produces it through Gson for contentType LFG.
    public static class LfgContent extends Content<Content.Lfg>
    {
        LfgContent(Parcel in)
        {
            super(in);
        }

        @Override
        protected String getClassName()
        {
            return LfgContent.class.getName();
        }

        public static final Creator<LfgContent> CREATOR = new Creator<LfgContent>()
        {
            @Override
            public LfgContent createFromParcel(Parcel in)
            {
                return new LfgContent(in);
            }

            @Override
            public LfgContent[] newArray(int size)
            {
                return new LfgContent[size];
            }

        };
    }

    // Catch-all block, used for contentType values that parseOf does not recognize and for JSON
    // that has no contentType. Its class loader is also the one Post(Parcel) falls back to.
    public static class UnknownContent extends Content<Content.Unknown>
    {
        UnknownContent(Parcel in)
        {
            super(in);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Adds nothing to Content's parcel layout.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
        }

        @Override
        protected String getClassName()
        {
            return UnknownContent.class.getName();
        }

        public static final Creator<UnknownContent> CREATOR = new Creator<UnknownContent>()
        {
            @Override
            public UnknownContent createFromParcel(Parcel source)
            {
                return new UnknownContent(source);
            }

            @Override
            public UnknownContent[] newArray(int size)
            {
                return new UnknownContent[size];
            }
        };
    }

    // @SerializedName pins each constant's JSON string to its own name.
    public enum TAG
    {
        @SerializedName("POPULAR") POPULAR, @SerializedName("CONTROVERSIAL") CONTROVERSIAL;
    }

    // Stores the reaction as the enum's name string, so it travels as plain text both in JSON and
    // when Post writes the Viewer with writeSerializable.
    @SuppressWarnings("serial")
    public static class Viewer implements Serializable
    {
        String emotion;

        /**
         * A null emotion throws NullPointerException at name().
         */
        public Viewer(EMOTION emotion)
        {
            this.emotion = emotion.name();
        }

        public EMOTION getEmotion()
        {
            // valueOf is case-sensitive and throws IllegalArgumentException for any string other
            // than LIKE or DISLIKE, for example "like"; a null field yields null.
            return this.emotion != null ? EMOTION.valueOf(this.emotion) : null;
        }

        public enum EMOTION
        {
            LIKE, DISLIKE
        }
    }

    // Gson deserializer for the abstract Content type. It reads contentType from the JSON object,
    // then hands the same JSON to the shared Gson along with the concrete subclass.
    public static class PostDeserializer implements JsonDeserializer<Content>
    {

        /**
         * Example: {"contentType":"giphy",...} parses to GIPHY and becomes a GiphyContent, while
         * "quiz" parses to UNKNOWN and becomes an UnknownContent. The element must be a JSON
         * object, or getAsJsonObject throws.
         */
        @Override
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            Content content = null;
            JsonElement contentTypeElement = json.getAsJsonObject().get(JSON_CONTENT_TYPE);
            // A missing key and an explicit JSON null both take the else branch.
            if (contentTypeElement != null && !contentTypeElement.isJsonNull())
            {
                Content.TYPE type = Content.TYPE.parseOf(contentTypeElement.getAsString());
                if (type != null)
                {
                    switch (type)
                    {
                        case TEXT:
                            // Because the concrete class is passed, Gson resolves the generic
                            // payload field T to that subclass's payload type.
                            content = GsonHolder.getGson().fromJson(json, TextContent.class);
                            break;
                        case PHOTO:
                            content = GsonHolder.getGson().fromJson(json, PhotoContent.class);
                            break;
                        case MEME:
                            content = GsonHolder.getGson().fromJson(json, MemeContent.class);
                            break;
                        case GIPHY:
                            content = GsonHolder.getGson().fromJson(json, GiphyContent.class);
                            break;
                        case VIDEO:
                            content = GsonHolder.getGson().fromJson(json, VideoContent.class);
                            break;
                        case POLL:
                            content = GsonHolder.getGson().fromJson(json, PollContent.class);
                            break;
                        case SNIPPET:
                            content = GsonHolder.getGson().fromJson(json, SnippetContent.class);
                            break;
                        case LFG:
                            content = GsonHolder.getGson().fromJson(json, LfgContent.class);
                            break;
                        case UNKNOWN:
                            content = GsonHolder.getGson().fromJson(json, UnknownContent.class);
                            break;
                    }
                }
            }
            else
            {
                // Without a contentType the content is unknown too.
                content = GsonHolder.getGson().fromJson(json, UnknownContent.class);
            }
            // Restores the transient className that Gson left unset, so Post.writeToParcel can
            // later write the block's class name.
            content.initialize();
            return content;
        }
    }


}
