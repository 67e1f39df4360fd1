/*
 * Models a video URL response: a Response subclass whose payload is one Video. A Video holds track
 * flags, a dimension string and a list of Info entries, and each Info may carry an EncodingOption
 * describing one rendition. All four levels are Parcelables nested inside each other, so
 * writeToParcel on the outer object walks down through Video, its Info list and each
 * EncodingOption, and the Parcel constructors rebuild them in the same order. Each class reads its
 * fields in exactly the order it writes them, so any field change must touch both methods at the
 * same position.
 */
package com.naver.plug.moot.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * Only the videos field is parceled; state inherited from Response, such as errorMessage, is not
 * written and therefore is not restored on the receiving side.
 */
public class VideoUrl extends Response implements Parcelable {
    Video videos;

    protected VideoUrl(Parcel in) {
        // readParcelable finds Video.CREATOR through this class loader; if videos was null when
        // written, it comes back as null.
        videos = in.readParcelable(Video.class.getClassLoader());
    }

    public Video getVideos() {
        return videos;
    }

    /**
     * Exposes errorMessage, a field declared in Response rather than in this class.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public static final Creator<VideoUrl> CREATOR = new Creator<VideoUrl>() {
        @Override
        public VideoUrl createFromParcel(Parcel in) {
            return new VideoUrl(in);
        }

        @Override
        public VideoUrl[] newArray(int size) {
            return new VideoUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(videos, flags);
    }

    /**
     * One video with its track flags, its dimension and the list of available streams.
     */
    public static final class Video implements Parcelable {
        boolean isMultiTrack;

        boolean isPreview;

        String dimension;

        List<Info> list;

        public boolean isMultiTrack() {
            return isMultiTrack;
        }

        public boolean isPreview() {
            return isPreview;
        }

        public String getDimension() {
            return dimension;
        }

        public List<Info> getList() {
            return list;
        }

        /**
         * Booleans arrive as bytes, and any non-zero byte reads as true.
         */
        protected Video(Parcel in) {
            isMultiTrack = in.readByte() != 0;
            isPreview = in.readByte() != 0;
            dimension = in.readString();
            // createTypedArrayList pairs with writeTypedList below: it reads the element count and
            // builds each Info through Info.CREATOR, and a null list written as -1 reads back as
            // null.
            list = in.createTypedArrayList(Info.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isMultiTrack ? 1 : 0));
            dest.writeByte((byte) (isPreview ? 1 : 0));
            dest.writeString(dimension);
            // Writes the items without class names, so the reader must know the element type;
            // createTypedArrayList above supplies it through Info.CREATOR.
            dest.writeTypedList(list);
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel in) {
                return new Video(in);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };

        /**
         * One stream of the video: its id, duration as a float, size as a long, type, whether it
         * is the default, its P2P URLs and source, and its encoding.
         */
        public static final class Info implements Parcelable {
            String id;

            boolean useP2P;

            float duration;

            long size;

            String type;

            boolean isDefault;

            EncodingOption encodingOption;

            String p2pMetaUrl;

            String p2pUrl;

            String source;

            public String getId() {
                return id;
            }

            public boolean isUseP2P() {
                return useP2P;
            }

            public float getDuration() {
                return duration;
            }

            public long getSize() {
                return size;
            }

            public String getType() {
                return type;
            }

            public boolean isDefault() {
                return isDefault;
            }

            public EncodingOption getEncodingOption() {
                return encodingOption;
            }

            public String getP2pMetaUrl() {
                return p2pMetaUrl;
            }

            public String getP2pUrl() {
                return p2pUrl;
            }

            public String getSource() {
                return source;
            }

            protected Info(Parcel in) {
                id = in.readString();
                useP2P = in.readByte() != 0;
                duration = in.readFloat();
                size = in.readLong();
                type = in.readString();
                isDefault = in.readByte() != 0;
                // The encoding option is nested with writeParcelable, so it carries its class name
                // and may be null.
                encodingOption = in.readParcelable(EncodingOption.class.getClassLoader());
                p2pMetaUrl = in.readString();
                p2pUrl = in.readString();
                source = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeByte((byte) (useP2P ? 1 : 0));
                // Float and long values must be written with the matching writeFloat and
                // writeLong, because Parcel stores primitives untyped and a mismatch shifts every
                // later field.
                dest.writeFloat(duration);
                dest.writeLong(size);
                dest.writeString(type);
                dest.writeByte((byte) (isDefault ? 1 : 0));
                dest.writeParcelable(encodingOption, flags);
                dest.writeString(p2pMetaUrl);
                dest.writeString(p2pUrl);
                dest.writeString(source);
            }

            public static final Creator<Info> CREATOR = new Creator<Info>() {
                @Override
                public Info createFromParcel(Parcel in) {
                    return new Info(in);
                }

                @Override
                public Info[] newArray(int size) {
                    return new Info[size];
                }
            };

            /**
             * Describes one encoding of the stream: id, name and profile strings, pixel width and
             * height, and whether encoding has finished.
             */
            public static final class EncodingOption implements Parcelable {
                String id;

                String name;

                String profile;

                int width;

                int height;

                boolean isEncodingComplete;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getProfile() {
                    return profile;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }

                public boolean isEncodingComplete() {
                    return isEncodingComplete;
                }

                protected EncodingOption(Parcel in) {
                    id = in.readString();
                    name = in.readString();
                    profile = in.readString();
                    width = in.readInt();
                    height = in.readInt();
                    // As elsewhere, the flag is a single byte, 1 for true and 0 for false.
                    isEncodingComplete = in.readByte() != 0;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(id);
                    dest.writeString(name);
                    dest.writeString(profile);
                    dest.writeInt(width);
                    dest.writeInt(height);
                    dest.writeByte((byte) (isEncodingComplete ? 1 : 0));
                }

                public static final Creator<EncodingOption> CREATOR = new Creator<EncodingOption>() {
                    @Override
                    public EncodingOption createFromParcel(Parcel in) {
                        return new EncodingOption(in);
                    }

                    @Override
                    public EncodingOption[] newArray(int size) {
                        return new EncodingOption[size];
                    }
                };
            }
        }
    }
}
