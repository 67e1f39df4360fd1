/*
 * Carries the state of one posting task between steps: the post and lounge being posted to,
 * service and draft ids, a sequence number and an image quality, plus the step and history kept by
 * the base class. Photo and video maps and counts are derived on each call by scanning the post's
 * contents, so they reflect the post as it is at that moment. Parceling writes the base fields
 * first, then service id, draft id, post, lounge, sequence and quality, and reading follows the
 * same order.
 */
package com.naver.plug.moot.sos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.HashMap;
import java.util.Map;

public class PostingStepData extends StepBaseData
    implements ApiCallStepData, Parcelable, PhotoStepData, MediaSource {

  public static final String SAVE_UNSEND_KEY = "post_save_unsend";

  private String serviceId;

  private String draftId;

  private Post post;

  private Lounge lounge;

  private int sequence;

  /**
   * Defaults to 75 when built from a post and lounge; a restored copy takes whatever value was
   * written to the parcel.
   */
  private int quality = 75;

  /**
   * Neither this flag nor saveCount is written to the parcel, so an instance restored from a
   * parcel starts with false and zero.
   */
  private boolean resumable = false;

  private int saveCount;

  public PostingStepData(Post post, Lounge lounge) {
    this.post = post;
    this.lounge = lounge;
  }

  /**
   * Reads after the base class so the parcel position lines up with writeToParcel; changing the
   * order on either side makes restored fields take each other's values.
   */
  public PostingStepData(Parcel in) {
    super(in);

    this.serviceId = in.readString();
    this.draftId = in.readString();
    this.post = in.readParcelable(Post.class.getClassLoader());
    this.lounge = in.readParcelable(Lounge.class.getClassLoader());
    this.sequence = in.readInt();
    this.quality = in.readInt();
  }

  public String getDraftId() {
    return draftId;
  }

  public void setDraftId(String draftId) {
    this.draftId = draftId;
  }

  public boolean isResumable() {
    return resumable;
  }

  public void setResumable(boolean resumable) {
    this.resumable = resumable;
  }

  public int getSaveCount() {
    return saveCount;
  }

  @Override
  public Post getPost() {
    return post;
  }

  public Lounge getLounge() {
    return lounge;
  }

  @Override
  public String getServiceId() {
    return serviceId;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  @Override
  public Map<String, Post.Content.Photo> getPhotos() {
    Map<String, Post.Content.Photo> photos = new HashMap<String, Post.Content.Photo>();
    for (Post.Content c : post.getContents()) {
      if (!(c.getContent() instanceof Post.Content.Photo)) {
        continue;
      }
      Post.Content.Photo photo = (Post.Content.Photo) c.getContent();
      // The key is the photo's hash code as text, so two photos with equal hash codes leave only
      // the later one in the map.
      photos.put(String.valueOf(photo.hashCode()), photo);
    }
    return photos;
  }

  public int countPhotos() {
    int count = 0;
    for (Post.Content c : post.getContents()) {
      if (!(c.getContent() instanceof Post.Content.Photo)) {
        continue;
      }
      count++;
    }
    return count;
  }

  public int countVideos() {
    int count = 0;
    for (Post.Content c : post.getContents()) {
      if (!(c.getContent() instanceof Post.Content.Video)) {
        continue;
      }
      count++;
    }
    return count;
  }

  @Override
  public Map<String, Post.Content.Video> getVideos() {
    Map<String, Post.Content.Video> videos = new HashMap<String, Post.Content.Video>();
    for (Post.Content c : post.getContents()) {
      if (!(c.getContent() instanceof Post.Content.Video)) {
        continue;
      }
      Post.Content.Video video = (Post.Content.Video) c.getContent();
      videos.put(String.valueOf(video.hashCode()), video);
    }
    return videos;
  }

  /**
   * Counts photos and videos marked new, ignoring other content types; for contents made of a new
   * photo, an old video and a text item, the result is 1.
   */
  public int countNewItems() {
    int count = 0;
    for (Post.Content c : post.getContents()) {
      if (c.getContent() instanceof Post.Content.Video) {
        if (((Post.Content.Video) c.getContent()).isNew()) {
          count++;
        }
      } else if (c.getContent() instanceof Post.Content.Photo) {
        if (((Post.Content.Photo) c.getContent()).isNew()) {
          count++;
        }
      }
    }
    return count;
  }

  public void incrementSaveCount() {
    saveCount++;
  }

  @Override
  public int getSequence() {
    return sequence;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  @Override
  public int getQuality() {
    return quality;
  }

  public void setQuality(int quality) {
    this.quality = quality;
  }

  public static final Parcelable.Creator<PostingStepData> CREATOR =
      new Parcelable.Creator<PostingStepData>() {
        public PostingStepData createFromParcel(Parcel in) {
          return new PostingStepData(in);
        }

        public PostingStepData[] newArray(int size) {
          return new PostingStepData[size];
        }
      };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The base fields must be written first because the parcel constructor calls super(in) before
    // reading these.
    super.writeToParcel(dest, flags);
    dest.writeString(this.serviceId);
    dest.writeString(this.draftId);
    dest.writeParcelable(this.post, flags);
    dest.writeParcelable(this.lounge, flags);
    dest.writeInt(this.sequence);
    dest.writeInt(this.quality);
  }
}
