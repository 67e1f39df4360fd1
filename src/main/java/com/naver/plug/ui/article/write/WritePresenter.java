/*
 * Runs the write screen over one WritingArticle, whose contents list always starts with a Text
 * block and backs the rows of ContentsAdapter. A picked photo or video is copied to a file and
 * appended with an empty Text after it. Outside lounge mode it is uploaded at once, and the
 * uploading counter holds back posting until every upload finishes. post checks the subject and
 * contents, then hands the article to MootStepwiseTaskService as a stepwise lounge posting, asks
 * for login and retries, or sends an HTML form to the cafe API. The posting's state comes back
 * through onEvent(MootUploaderEvent), and onDestroy cancels a posting still running.
 */
package com.naver.plug.ui.article.write;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.ui.write.WriteHelper;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ContentParser;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.TextWatcherAdapter;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.upload.PostingWorker;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * The write screen: subject, text blocks, photos and videos (uploaded as soon as they are picked),
 * then the article is written or modified.
 */
public class WritePresenter {
    /**
     * Request codes for the photo picker, the video picker and the storage permission; onPicked
     * accepts only the first two back.
     */
    static final int REQUEST_PHOTO = 7001;
    static final int REQUEST_VIDEO = 7002;
    static final int REQUEST_PERMISSION = 7003;

    private final WriteFragmentView view;
    /**
     * Set by init, which must run before onViewCreated or any other use; after that the rows, the
     * picker and post edit it in place.
     */
    private WritingArticle article;
    /**
     * Read from the screen arguments; when true, a successful cafe write also collapses the
     * overlay dialog.
     */
    private boolean collapsed;
    private EditText subjectView;
    /**
     * The number of cafe uploads still running: upload raises it, finishUpload lowers it once per
     * upload, and post refuses to send while it is above zero.
     */
    private int uploading;
    /**
     * The lounge posting started by postToLounge. Non-null means it is under way or has failed; it
     * is cleared when the service reports success or cancel.
     */
    private PostingStepData posting;
    /**
     * True after the service reports an error for the current posting; a later post then retries
     * instead of starting a new posting.
     */
    private boolean failed;
    private final ContentsAdapter adapter = new ContentsAdapter();

    public WritePresenter(WriteFragmentView view) {
        this.view = view;
    }

    public void init() {
        Bundle args = view.getArguments();
        // With no article argument a blank WritingArticle is made, so a new article is written.
        article = args.getParcelable("com.naver.glink.ARG_ARTICLE");
        if (article == null) {
            article = new WritingArticle(0, null, null);
        }
        // Makes sure the first row is always a text field; clearEmptyPlaceholder relies on index 0
        // never being removed.
        if (article.contents.isEmpty() || !(article.contents.get(0) instanceof Text)) {
            article.contents.add(0, new Text(""));
        }
        collapsed = args.getBoolean("com.naver.glink.ARG_COLLAPSED");
    }

    public void onViewCreated() {
        subjectView = (EditText) view.findViewById(R.id.write_subject);
        subjectView.setText(article.subject);
        ((TextView) view.findViewById(R.id.write_title)).setText(article.isModify()
                ? R.string.write_modify_title : R.string.write_title);
        view.findViewById(R.id.back).setOnClickListener(v -> TabManager.popTab());
        view.findViewById(R.id.write_post).setOnClickListener(v -> post());
        view.findViewById(R.id.write_photo).setOnClickListener(v -> pick("image/*", REQUEST_PHOTO));
        view.findViewById(R.id.write_video).setOnClickListener(v -> pick("video/*", REQUEST_VIDEO));
        view.setListAdapter(adapter);
    }

    public void onDestroy() {
        uploading = 0;
        // A posting that has failed is left alone, and one that has already reached DONE needs no
        // cancel.
        if (posting != null && !failed && posting.step != Step.DONE) { // leaving the screen cancels the posting under way
            startPosting(MootStepwiseTaskService.TASK_CANCEL);
        }
    }

    /** The lounge posting started here: kept up to date from the service's events. */
    public void onEvent(MootUploaderEvent event) {
        // Events that arrive when no posting was started here, or that carry no data, are ignored.
        if (posting == null || event.data == null) {
            return;
        }
        // The service's copy replaces the local one, so a later retry or cancel sends the step the
        // service has reached.
        posting = event.data;
        failed = event.type == MootUploaderEvent.BROAD_TYPE.ERROR;
        // Success and cancel end the posting, so the next post builds a new one; an error keeps it
        // so it can be retried.
        if (event.type == MootUploaderEvent.BROAD_TYPE.SUCCESS || event.type == MootUploaderEvent.BROAD_TYPE.CANCEL) {
            posting = null;
        }
    }

    /** First post: uploads the photos, then the videos, then writes the post. After a failure: retries. */
    private void postToLounge() {
        // While a posting is under way and has not failed, post does nothing, so a double tap does
        // not start a second posting.
        if (posting != null) {
            if (failed) {
                startPosting(MootStepwiseTaskService.TASK_RETRY);
            }
            return;
        }
        Post post = new Post(GlinkSdk.getConfig().getLoungeId(), article.menuId);
        post.setTitle(article.subject);
        List<Post.Content> contents = new ArrayList<>();
        for (Content c : article.contents) {
            // Empty text blocks, such as the placeholders after attachments, are left out of the
            // post.
            if (c instanceof Text && !((Text) c).isEmpty()) {
                contents.add(new Post.TextContent(new Post.Content.Text(((Text) c).text)));
            } else if (c instanceof ImageAttachment) {
                // Attachments are passed with their local file path; the service uploads them in
                // its PHOTO_UPLOAD and VIDEO_UPLOAD steps.
                contents.add(new Post.PhotoContent(new Post.Content.Photo(((ImageAttachment) c).localPath, true)));
            } else if (c instanceof VideoAttachment) {
                contents.add(new Post.VideoContent(new Post.Content.Video(((VideoAttachment) c).localPath, true)));
            }
        }
        post.setContents(contents);
        Lounge lounge = new Lounge();
        lounge.loungeNo = post.getLoungeNo();
        posting = new PostingStepData(post, lounge);
        posting.setServiceId("lounge");
        // The steps the service walks through, in this order, starting from the PHOTO_UPLOAD step
        // set below.
        posting.setHistory(new ArrayList<>(Arrays.asList(Step.PHOTO_UPLOAD, Step.VIDEO_UPLOAD, Step.API_CALL, Step.DONE)));
        posting.step = Step.PHOTO_UPLOAD;
        startPosting(MootStepwiseTaskService.TASK_START);
    }

    private void startPosting(int taskType) {
        // Cleared before every start, so a retry no longer counts as failed until the service
        // reports again.
        failed = false;
        // The posting travels to the service as an intent extra, together with the task type:
        // start, retry or cancel.
        view.getContext().startService(new Intent(view.getContext(), MootStepwiseTaskService.class)
                .putExtra(PostingWorker.EXTRA_DATA, posting).putExtra(PostingWorker.EXTRA_TASK_TYPE, taskType));
    }

    public void onEvent(GlinkChangeEvent event) {
        // Redraws all rows when the SDK reports a change.
        adapter.notifyDataSetChanged();
    }

    /**
     * Both kinds of activity result go through onPicked, which filters them by request code and
     * result code.
     */
    public void onEvent(ActivityResultEvents.ActivityResultEvent event) {
        onPicked(event.requestCode, event.resultCode, event.data);
    }

    public void onEvent(ActivityResultEvents.PhotoResultEvent event) {
        onPicked(event.requestCode, event.resultCode, event.data);
    }

    /**
     * Back while writing: first drops the empty text blocks left after attachments; when there are
     * none, leaves the screen.
     */
    public void clearEmptyPlaceholder() {
        boolean removed = false;
        // Walks backwards so that a removal does not shift items not yet visited, and stops before
        // index 0 so the leading text block stays. Example: [Text "hi", Image, Text "", Video,
        // Text ""] loses indices 4 and then 2, leaving [Text "hi", Image, Video].
        for (int i = article.contents.size() - 1; i > 0; i--) {
            Content content = article.contents.get(i);
            if (content instanceof Text && ((Text) content).isEmpty()) {
                article.contents.remove(i);
                removed = true;
            }
        }
        // A back press that finds nothing to drop leaves the screen.
        if (removed) {
            adapter.notifyDataSetChanged();
        } else {
            TabManager.popTab();
        }
    }

    private void pick(String type, int requestCode) {
        Activity activity = GlinkSdk.getActivity();
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Without storage read permission only the permission request is made, and the picker is
        // not opened in this call.
        if (!PermissionHelper.hasPermissions(activity, new String[]{permission})) {
            PermissionHelper.requestPermission(activity, permission, view.getString(R.string.write_permission_message),
                    REQUEST_PERMISSION);
        } else {
            PermissionHelper.pick(activity, type, requestCode);
        }
    }

    private void onPicked(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, empty results and results for other request codes are ignored.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || (requestCode != REQUEST_PHOTO && requestCode != REQUEST_VIDEO)) {
            return;
        }
        File file;
        try {
            file = toFile(view.getContext(), data.getData());
        } catch (IOException e) {
            Toast.makeText(view.getContext(), R.string.photo_upload_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The attachment starts with only a local path; upload fills in its url once the upload
        // succeeds.
        Content content = requestCode == REQUEST_PHOTO ? new ImageAttachment(null, file.getPath())
                : new VideoAttachment(null, null, file.getPath());
        article.contents.add(content);
        // an empty text block after the attachment to go on writing
        article.contents.add(new Text(""));
        adapter.notifyDataSetChanged();
        if (!GlinkSdk.getConfig().isMootEnabled()) { // the lounge uploads at posting, in MootStepwiseTaskService
            upload(content, file);
        }
    }

    /**
     * A file URI is used where it is. Any other URI, such as a content URI, is copied to a new
     * cache file named after the current time, and the caller gets that copy.
     */
    public static File toFile(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(context.getCacheDir(), "write_" + System.currentTimeMillis());
        // try-with-resources closes both streams even if the copy throws, and the IOException goes
        // to the caller.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private void upload(final Content content, final File file) {
        // Counted before the request starts, so post is blocked from now until finishUpload runs
        // for this content.
        uploading++;
        final Context context = view.getContext();
        // Two requests in a row: first an upload key, then the file sent with that key to the
        // photo or video endpoint, chosen by the content's type.
        RequestBuilders.PLUG_API_GW.get("/cafe/upload/key", null, Responses.UploadKey.class)
                .execute(context, new RequestListener<Responses.UploadKey>() {
                    @Override
                    public void onSuccess(@NonNull Responses.UploadKey key) {
                        Map<String, String> params = Collections.singletonMap("key", key.key);
                        if (content instanceof ImageAttachment) {
                            RequestBuilders.PLUG_API_GW.upload("/cafe/upload/photo", params, "file", file,
                                    Responses.ImageUpload.class).execute(context, new UploadListener<Responses.ImageUpload>(content) {
                                @Override
                                public void onSuccess(@NonNull Responses.ImageUpload response) {
                                    ((ImageAttachment) content).url = response.imagePath;
                                }
                            });
                        } else {
                            RequestBuilders.PLUG_API_GW.upload("/cafe/upload/video", params, "file", file,
                                    Responses.MovieUpload.class).execute(context, new UploadListener<Responses.MovieUpload>(content) {
                                @Override
                                public void onSuccess(@NonNull Responses.MovieUpload response) {
                                    ((VideoAttachment) content).url = response.attachmovielist;
                                }
                            });
                        }
                    }

                    // A failed key request ends the upload here, because no UploadListener was
                    // created to do it.
                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        finishUpload(content, error);
                    }
                });
    }

    /**
     * Ends one upload: a failed attachment is dropped from the article.
     */
    private abstract class UploadListener<T extends Response> extends RequestListener<T> {
        private final Content content;

        UploadListener(Content content) {
            this.content = content;
        }

        /**
         * onFinally runs whether the upload worked or failed, so the count always comes down,
         * while each subclass stores the returned url in onSuccess.
         */
        @Override
        public void onFinally(T response, PlugError error) {
            finishUpload(content, error);
        }
    }

    private void finishUpload(Content content, PlugError error) {
        // Lowers the count that post checks; the redraw below switches the row label to uploaded,
        // or drops the row.
        uploading--;
        if (error != null) {
            // Only the failed attachment is removed; the empty text block added after it stays.
            article.contents.remove(content);
            Toast.makeText(view.getContext(), R.string.photo_upload_error, Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    private void post() {
        // The trimmed subject is stored on the article, so the lounge posting uses it too.
        article.subject = subjectView.getText().toString().trim();
        if (article.subject.isEmpty()) {
            Toast.makeText(view.getContext(), R.string.write_subject_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only cafe uploads are counted; in lounge mode nothing is uploaded before posting.
        if (uploading > 0) {
            Toast.makeText(view.getContext(), R.string.write_uploading, Toast.LENGTH_SHORT).show();
            return;
        }
        // empty stays true only while every block is an empty Text; one attachment or one
        // non-empty text makes the article postable. Example: [Text "", Image, Text ""] is not
        // empty.
        boolean empty = true;
        for (Content content : article.contents) {
            empty &= content instanceof Text && ((Text) content).isEmpty();
        }
        if (empty) {
            Toast.makeText(view.getContext(), R.string.write_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Lounge mode with a lounge session hands everything to the stepwise service, and the cafe
        // request below is skipped.
        if (GlinkSdk.getConfig().isMootEnabled() && MootSession.isLoggedIn()) {
            postToLounge();
            return;
        }
        // In lounge mode without its session, or in cafe mode without login, a login prompt is
        // shown; a successful login runs post again, with every check repeated.
        if (GlinkSdk.getConfig().isMootEnabled() || !GlinkSdk.getInstance().isLoggedIn()) {
            LoginHelper.getInstance().builder(view.getContext(), success -> {
                if (success) {
                    post();
                }
            })
                    .setMessage(view.getString(R.string.need_login), null).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("menuId", String.valueOf(article.menuId));
        params.put("subject", article.subject);
        // Cafe articles send all the blocks as one HTML string.
        params.put("content", ContentParser.toHtml(article.contents));
        // A modify goes to the article's own path; a new article goes to the collection path.
        String path = article.isModify() ? "/cafe/articles/" + article.articleId + "/modify" : "/cafe/articles";
        view.showProgress();
        RequestBuilders.PLUG_API_GW.post(path, params, Responses.WriteResult.class)
                .execute(view.getContext(), new RequestListener<Responses.WriteResult>() {
                    @Override
                    public void onSuccess(@NonNull Responses.WriteResult result) {
                        Context context = view.getContext();
                        // Tells the other screens, by menu id, that an article was written.
                        EventBus.post(new ArticleWrittenEvent(result.menuId));
                        WriteHelper.finishWrite(context);
                        Toast.makeText(context, R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();
                        if (collapsed) {
                            CafeDialogManager.collapse();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinally(Responses.WriteResult response, PlugError error) {
                        // Hides the progress shown before the request, whichever way the request
                        // ended.
                        view.hideProgress();
                    }
                });
    }

    /**
     * One row per content; rows are kept per content so text being typed is not rebound.
     */
    private class ContentsAdapter extends BaseAdapter {
        /**
         * Rows are cached per content and used instead of convertView, so an EditText keeps its
         * text, cursor and watcher while the list scrolls.
         */
        private final Map<Content, View> rows = new HashMap<>();

        @Override
        public int getCount() {
            return article.contents.size();
        }

        @Override
        public Object getItem(int position) {
            return article.contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever contents are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Content content = article.contents.get(position);
            View row = rows.get(content);
            if (row == null) {
                row = createRow(content, parent);
                rows.put(content, row);
            }
            // Attachment rows refresh their upload label each time they are bound, which is how
            // the redraw in finishUpload updates it; any content that is not an image is treated
            // as a video.
            if (!(content instanceof Text)) {
                boolean uploaded = content instanceof ImageAttachment ? ((ImageAttachment) content).isUploaded()
                        : ((VideoAttachment) content).isUploaded();
                ((TextView) row.findViewById(R.id.write_attachment_state)).setText(
                        uploaded ? R.string.write_uploaded : R.string.write_uploading);
            }
            return row;
        }

        private View createRow(final Content content, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (content instanceof Text) {
                EditText edit = (EditText) inflater.inflate(R.layout.item_write_text, parent, false);
                edit.setText(((Text) content).text);
                // Typing writes straight into the Text block, so post reads the latest text
                // without asking the views.
                edit.addTextChangedListener(new TextWatcherAdapter() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        ((Text) content).text = s.toString();
                    }
                });
                return edit;
            }
            View row = inflater.inflate(R.layout.item_write_attachment, parent, false);
            ImageView image = (ImageView) row.findViewById(R.id.write_attachment_image);
            if (content instanceof ImageAttachment) {
                ImageAttachment attachment = (ImageAttachment) content;
                // An image with a local path is shown from its file; otherwise it is shown from
                // its url.
                if (attachment.localPath != null) {
                    Glide.with(parent.getContext()).load(new File(attachment.localPath)).into(image);
                } else {
                    Glide.with(parent.getContext()).load(attachment.url).into(image);
                }
            }
            // Removing an attachment leaves the text blocks around it in place.
            row.findViewById(R.id.write_attachment_remove).setOnClickListener(v -> {
                article.contents.remove(content);
                notifyDataSetChanged();
            });
            return row;
        }
    }
}
