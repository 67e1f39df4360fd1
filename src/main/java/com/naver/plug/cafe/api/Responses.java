/*
 * Groups the cafe API result types together with the few lookups built on them. Most classes are
 * plain public fields whose defaults (empty lists, invalid ids, true flags) hold when no value is
 * set. CafeInfo filters its channels by the SDK's Korean-language setting before any channel
 * lookup. ArticleDetail turns its article property into a parsed content list on first request and
 * caches it. HomeBanner is Parcelable so banners can be passed between UI components.
 */
package com.naver.plug.cafe.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ContentParser;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.core.model.BaseEvent;
import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Responses {

    public static class EmptyResponse extends Response {
    }

    public static class CafeInfo extends Response {
        /**
         * Defaults to the invalid id, so getChannel returns null until a real channel id is set.
         */
        public int channelId = Channel.INVALID_CHANNEL_ID;
        public int cafeId;
        public String cafeName;
        public String cafeUrl;
        public String iconImageUrl;
        public String topCoverImageUrl;
        public String fullCoverImageUrl;
        public String desc;
        public int memberCount;
        public int noticeMenuId = Menu.INVALID_MENU_ID;
        public boolean hasNewNoticeArticle;
        public long noticeUpdateTimestamp;
        public int eventMenuId = Menu.INVALID_MENU_ID;
        public boolean hasNewEventArticle;
        public long eventUpdateTimestamp;
        public boolean live;
        public boolean liveAuthority;
        public int tipMenuId = Menu.INVALID_MENU_ID;
        public String cafeType;
        public boolean popularArticle;

        /**
         * Starts as an empty immutable list, so lookups on a CafeInfo without channels find
         * nothing instead of failing on null.
         */
        private List<Channel> channels = Collections.emptyList();

        /**
         * When the SDK allows Korean, returns the stored list itself. Otherwise it builds a new
         * list without channels whose langCode is "ko", so callers must not rely on modifying the
         * result.
         */
        public List<Channel> getVisibleChannels() {
            if (GlinkSdk.getInstance().isKoreanAvailable()){
                return channels;
            }
            List<Channel> visible = new ArrayList<>();

            for (Channel channel : channels) {
                if("ko".equals(channel.langCode))
                    continue; // 한국어 채널은 사용하지 않는다.
                visible.add(channel);
            }
            return visible;
        }

        public Channel getChannel() {
            return findChannel(channelId);
        }

        /**
         * Searches only the visible channels, so the id of a filtered-out Korean channel yields
         * null just like an unknown id. The invalid id returns null without scanning.
         */
        public Channel findChannel(int channelId) {
            if (channelId == Channel.INVALID_CHANNEL_ID)
                return null;

            for (Channel channel : getVisibleChannels()) {
                if (channel.channelId == channelId)
                    return channel;
            }
            return null;
        }

        /**
         * True only for the exact string "R"; a null cafeType gives false.
         */
        public boolean isRType() {
            return "R".equals(cafeType);
        }

    }

    public static class CafeSummary extends Response {
        public String cafeName;
        public String cafeUrl;
        public String desc;
        public List<Manager> managers;
        public int memberCount;
        public String topCoverImageUrl;
        public String iconImageUrl;
        public int articleCount;
        public int todayVisitCount;
        public int cafeId;
    }

    public static class Manager extends BaseEvent {
        public String nickname;
    }

    public static class UploadKey extends Response {
        public int index = 0;
        public String key;
    }

    public static class ImageUpload extends Response {
        public String attachfiles;
        public String imagePath;
        public String imageHtmlTag;
    }

    public static class MovieUpload extends Response {
        public String attachmovielist;
        public String movieHtmlTag;
    }


    public static class WriteResult extends Response {
        public boolean success;
        public int menuId;
        public int articleId;
    }

    public static class ReturnResult extends Response {
        public boolean success;
        public String returnValue;
    }

    public static class CommandResult extends Response {
        public boolean success;
        public String returnValue;
    }

    public static class ModifyResult extends Response {
        public boolean success;
        public String returnValue;
    }

    public static class DeleteResult extends Response {
        public boolean success;
        public String returnValue;
    }

    public static class SuccessResult extends Response {
        public boolean success;
    }

    public static class StatusResult extends Response {
        public boolean success;
    }

    public static class TextResponse extends Response {
        public String result;
    }

    public static class BannersResponse extends Response {

        /**
         * Layout codes compared against the layout field. The 1xx values are portrait variants of
         * 1 and 2, and 103 has no landscape counterpart among these constants.
         */
        public static final int FULL_BANNERS_LAYOUT = 1;
        public static final int MAIN_AND_BANNERS_LAYOUT = 2;
        public static final int FULL_BANNERS_LAYOUT_FOR_PORTRAIT = 101;
        public static final int MAIN_AND_BANNERS_LAYOUT_FOR_PORTRAIT = 102;
        public static final int BANNERS_LAYOUT_FOR_PORTRAIT = 103;

        public List<HomeBanner> mains = new ArrayList<>();
        public List<HomeBanner> banners = new ArrayList<>();
        public int layout;

        public static class HomeBanner extends BaseEvent implements Parcelable {
            public int index;
            public String imageUrl;
            public String mediaType;
            public String videoId;
            /**
             * Defaults to the invalid article id, so a banner without a linked article carries
             * that id rather than 0.
             */
            public int articleId = Article.INVALID_ARTICLE_ID;
            public String appScheme;
            public String androidLink;
            public String aC;
            public String aP;

            /**
             * TextUtils.equals accepts a null mediaType, in which case both isMovie and isImage
             * return false.
             */
            public boolean isMovie() {
                return TextUtils.equals(mediaType, "M");
            }

            public boolean isImage() {
                return TextUtils.equals(mediaType, "I");
            }

            public static final Parcelable.Creator<HomeBanner> CREATOR = new Creator<HomeBanner>() {
                @Override
                public HomeBanner[] newArray(int size) {
                    return new HomeBanner[size];
                }

                @Override
                public HomeBanner createFromParcel(Parcel source) {
                    // Reads fields in the same order writeToParcel writes them; both sides must
                    // change together.
                    HomeBanner banner = new HomeBanner();
                    banner.imageUrl = source.readString();
                    banner.mediaType = source.readString();
                    banner.videoId = source.readString();
                    banner.articleId = source.readInt();
                    banner.appScheme = source.readString();
                    banner.androidLink = source.readString();
                    banner.aC = source.readString();
                    banner.aP = source.readString();

                    return banner;
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(imageUrl);
                dest.writeString(mediaType);
                dest.writeString(videoId);
                dest.writeInt(articleId);
                dest.writeString(appScheme);
                dest.writeString(androidLink);
                dest.writeString(aC);
                dest.writeString(aP);
            }
        }
    }

    public static class MenuList extends Response {
        public List<Menu> menus = new ArrayList<>();
        public MenuMetadata metadata = new MenuMetadata();

        public static class MenuMetadata extends BaseEvent {
            public String allPosts;
            public String allPhotos;
            public String allVideos;
        }
    }

    public static class ArticleList extends Response {
        public List<Article> articles = new ArrayList<>();
        public ArticleListMetadata metadata = new ArticleListMetadata();

        public Menu menu;

        public List<Article> notices = new ArrayList<>();

        public static class ArticleListMetadata extends Responses {
            public boolean isLast;
            public boolean isLastPage;
            public int totalCount;
            public int lastArticleId;
        }
    }

    public static class ArticleDetail extends Response {
        public int menuId;
        public int articleId;
        public List<Menu> menus = Collections.emptyList();
        public ArticleProperty property;

        private List<Content> contents;

        /**
         * Matches this article's menuId against the menus that came with the detail. Returns null
         * for the invalid id or when no menu matches.
         */
        public Menu getCurrentMenu() {
            return findMenu(menuId);
        }

        public Menu findMenu(int menuId) {
            if (menuId == Menu.INVALID_MENU_ID)
                return null;

            for (Menu menu : menus) {
                if (menu.getMenuId() == menuId)
                    return menu;
            }
            return null;
        }

        /**
         * Parses only on the first call and caches the list. The contents string is used when
         * present; otherwise the resolved media list is used.
         */
        public List<Content> getContents() {
            if(contents == null) {
                if (property.contents != null) {
                    contents = ContentParser.fromContents(property.contents);
                } else {
                    contents = ContentParser.fromResolvedMedia(property.resolvedArticleList);
                }

                // Appends an empty Text when the list is empty or does not begin with a Text, so
                // the result is never empty. For example, [image] becomes [image, Text("")].
                if (contents.isEmpty() || !(contents.get(0) instanceof Text)) {
                    contents.add(new Text(""));
                }
            }
            return contents;
        }
    }

    public static class ArticleProperty extends BaseEvent {
        public String contents;
        public String subject;
        /**
         * Package-private with an empty default so that getContents can fall back to it when
         * contents is null.
         */
        List<ResolvedMedia> resolvedArticleList = Collections.emptyList();

        public static class ResolvedMedia extends BaseEvent {
            public String mediaType;
            public String thumbnail;
            public String htmlTag;
            public String param;

        }
    }

    public static class NicknameCheck extends Response {
        public boolean available;
        public String nickname;
        public int messageCode;
    }

    public static class MemberProfile extends Response {
        public int cafeId;
        public String memberId;
        public String memberLevelName;
        public String profileImage;
        public String nickname;
        public int visitCount;
        public List<Article> articles = new ArrayList<>();
        public MemberActivityCount count = new MemberActivityCount();
        public boolean live;

        public static class MemberActivityCount extends Responses {
            public int comment;
            public int write;
            public int like;
            public int live;
        }

    }

    public static class ArticleSearch extends Response {
        public List<Article> articles = new ArrayList<>();
        public ArticleSearchMetadata metadata = new ArticleSearchMetadata();

        public static class ArticleSearchMetadata extends Responses {
            public boolean lastPage;
            public boolean isLastPage;
            public int nextOffset;
            public int totalCount;
        }
    }

    public static class VideoPlay extends Response {
        public boolean success;
        public boolean isEncodingComplete = true;
        public String playUrl;
    }

    public static class CommentPermission extends Response {
        public boolean commentWritable;
        public boolean isCafeMember = true;
    }

    public static class Channel extends BaseEvent {
        /**
         * -1 marks an absent channel; both CafeInfo.channelId and Channel.channelId default to it.
         */
        public static final int INVALID_CHANNEL_ID = -1;
        public int channelId = INVALID_CHANNEL_ID;
        /**
         * Package-private so getVisibleChannels can compare it directly; other code reads it
         * through getLangCode.
         */
        String langCode;
        public String language;

        public String getLangCode() {
            return langCode;
        }

        public int getChannelId() {
            return channelId;
        }
    }
}
