/*
 * Drives each dialog view of the SDK inside a Robolectric Activity and checks what it shows and
 * what it answers. Every test opens a dialog through its builder or factory and finds it as the
 * topmost view of the shared FragmentStack. It then acts on the dialog with clicks, key events or
 * item clicks, and reads the answers the listeners wrote into one list in arrival order.
 * Main-looper work is run by hand after each action, because dismissals and stack changes take
 * effect only once the looper is idled. The teardown empties the FragmentStack, which outlives
 * each test, because top() relies on an empty stack to show that a dialog closed itself.
 */
package com.naver.plug.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.profile.image.ImageEditView;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.ui.base.DialogFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22: the dialogs the jobs use, each returning its answer. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Host Activity for every dialog, rebuilt and handed to GlinkSdk.init with a default Config
     * before each test.
     */
    private Activity activity;
    /**
     * Each listener callback appends one word here, so a list such as negative then end proves
     * both the order of the callbacks and that each came once.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, new GlinkSdk.Config());
    }

    @After
    public void tearDown() {
        // Removes views from the top of the stack down, so the indices still left to visit stay
        // valid if the list shrinks as each removal is committed.
        List<FragmentView> views = FragmentStack.getInstance().getFragments();
        for (int i = views.size() - 1; i >= 0; i--) {
            FragmentStack.getInstance().beginTransaction().remove(views.get(i)).commit();
        }
        // Idling lets the committed removals finish before the next test looks at the stack.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the topmost stacked view cast to a dialog, or null once the stack is empty; tests
     * use the null to tell that a dialog removed itself. A non-dialog view on top would throw
     * ClassCastException.
     */
    private static DialogFragmentView top() {
        List<FragmentView> views = FragmentStack.getInstance().getFragments();
        return views.isEmpty() ? null : (DialogFragmentView) views.get(views.size() - 1);
    }

    /**
     * SystemClock.sleep advances Robolectric's clock, so every click lands at least 600 ms after
     * the one before; the looper is idled afterwards so anything the click posted has run before
     * the assertions.
     */
    private static void click(View view) {
        SystemClock.sleep(600);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Listener that logs each of the four callbacks by name into answers, in call order.
     */
    private AlertDialogFragmentView.ButtonListener recorder() {
        return new AlertDialogFragmentView.ButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                answers.add("positive");
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                answers.add("negative");
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                answers.add("cancel");
            }

            @Override
            public void onDialogEnd(DialogInterface dialog) {
                answers.add("end");
            }
        };
    }

    @Test
    public void alertButtonsAnswerOnce() {
        // Only the negative name is set, so the positive button keeps its default label, checked
        // below as OK.
        AlertDialogFragmentView.newButtonBuilder(activity, "Delete it?").setNegativeName("No").setListener(recorder()).show();
        DialogFragmentView alert = top();
        assertTrue(alert.getPlugDialog().isShowing());
        assertEquals("Delete it?", ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("OK", ((TextView) alert.findViewById(R.id.dialog_confirm)).getText().toString());
        assertEquals("No", ((TextView) alert.findViewById(R.id.dialog_cancel)).getText().toString());
        // a configuration change in the same orientation leaves it shown; shown again, it moves to a new window
        alert.dispatchConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(alert.getPlugDialog().isShowing());
        // Holds the dialog shown before showDialog, so the test can prove that showing again
        // dismisses it and builds another one.
        Dialog first = alert.getPlugDialog();
        ShadowLooper.idleMainLooper();
        assertTrue(alert.isAttachedToWindow());
        alert.showDialog();
        assertFalse(first.isShowing());
        assertTrue(alert.getPlugDialog().isShowing());
        // The view's root being the new dialog's decor view shows that the content moved into the
        // new window rather than staying in the old one.
        assertEquals(alert.getPlugDialog().getWindow().getDecorView(), alert.getRootView());

        // Cancel is the negative button: the listener gets negative and then end, once each, and
        // the view leaves the stack.
        click(alert.findViewById(R.id.dialog_cancel));
        assertEquals(Arrays.asList("negative", "end"), answers);
        assertFalse(alert.getPlugDialog().isShowing());
        assertNull(top());

        // a message dialog closed by back reports a cancel
        answers.clear();
        AlertDialogFragmentView.newMessageBuilder(activity, "Saved").setListener(recorder()).show();
        alert = top();
        // A message dialog has only the confirm button; the cancel button is GONE.
        assertEquals(View.GONE, alert.findViewById(R.id.dialog_cancel).getVisibility());
        // Only an ACTION_UP back event is sent, and it alone is enough to cancel and close the
        // dialog.
        alert.getPlugDialog().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel", "end"), answers);
        assertNull(top());
    }

    @Test
    public void itemsDialogRunsThePickedActionOrPostsThePick() {
        List<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>("Edit", () -> answers.add("edit")));
        items.add(new Pair<>("Delete", () -> answers.add("delete")));
        // Each item pairs a label with the action to run when that item is picked.
        ItemsDialogFragmentView.showActions(activity, "Menu", items, 0);
        ListView list = top().findViewById(R.id.item_dialog_list);
        assertEquals("Menu", ((TextView) top().findViewById(R.id.title)).getText().toString());
        // Clicking position 1 with the adapter's view for that row runs only the second item's
        // action, Delete, and closes the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("delete"), answers);
        assertNull(top());

        // With no actions, a pick is posted on the EventBus as an ItemSelectEvent that carries the
        // tag given to showSimpleList, the position and the row text.
        Object subscriber = new Object() {
            @Subscribe
            public void onSelect(ItemsDialogFragmentView.ItemSelectEvent event) {
                answers.add(event.tag + ":" + event.position + ":" + event.text);
            }
        };
        EventBus.register(subscriber);
        ItemsDialogFragmentView.showSimpleList(activity, "sort", "Sort", Arrays.asList("New", "Old"));
        list = top().findViewById(R.id.item_dialog_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        // Unregistered after idling, so this subscriber receives the post from this pick and
        // nothing from later tests.
        EventBus.unregister(subscriber);
        // Index 1 because answers still holds delete from the first dialog; picking row 0 gives
        // sort:0:New.
        assertEquals("sort:0:New", answers.get(1));
    }

    @Test
    public void permissionDialogExplainsAndConfirms() {
        PermissionDialogFragmentView.newBuilder(activity, "Photos need storage.\nAllow it next.")
                .setTitle("Storage").setListener(recorder()).show();
        DialogFragmentView dialog = top();
        assertEquals("Storage", ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString());
        // The message is the first child of the message layout, and the newline stays inside this
        // single TextView.
        TextView message = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_message_layout)).getChildAt(0);
        assertEquals("Photos need storage.\nAllow it next.", message.getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.dialog_confirm)).getText().toString());
        click(dialog.findViewById(R.id.dialog_confirm));
        assertEquals("positive", answers.get(0));
        assertNull(top());
    }

    @Test
    public void textInputHandsOnTheTypedText() {
        TextInputFragmentView input = TextInputFragmentView.create(activity);
        // The listener is called directly on the send click, with no looper idle in between.
        input.setOnSendListener(text -> answers.add(text));
        input.setHint("Comment");
        input.show();
        assertTrue(TextInputFragmentView.isShowing(FragmentStack.getInstance()));
        EditText edit = input.findViewById(R.id.text_input_edit);
        assertEquals("Comment", edit.getHint().toString());
        // Blank text sends nothing, so only nice post is recorded even though send is clicked
        // twice.
        edit.setText("  ");
        input.findViewById(R.id.text_input_send).performClick();
        edit.setText("nice post");
        input.findViewById(R.id.text_input_send).performClick();
        assertEquals(Arrays.asList("nice post"), answers);

        // Hiding needs an idle of the main looper before isShowing reports false.
        input.hide();
        ShadowLooper.idleMainLooper();
        assertFalse(TextInputFragmentView.isShowing(FragmentStack.getInstance()));
    }

    @Test
    public void imageEditRotatesCropsAndSaves() throws Exception {
        // with no image to edit, the editor closes at once
        ImageEditDialogFragmentView.newInstance(activity, null, null).showWithTag(null);
        assertNull(top());

        // A 200 by 100 solid blue JPEG in the cache directory is the image to edit; saving later
        // writes over this same file.
        File file = new File(activity.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageEditDialogFragmentView.newInstance(activity, file.getAbsolutePath(), new ImageEditDialogFragmentView.EditCallback() {
            @Override
            public void onSaved(String imagePath) {
                answers.add(imagePath);
            }

            @Override
            public void onCancelled() {
                answers.add("cancelled");
            }
        }).showWithTag(null);
        DialogFragmentView editor = top();
        // The decor view is measured and laid out by hand at 320 by 480 so the edit view has a
        // size to fit the image into; the clock then moves 600 ms and the looper is idled on both
        // sides of it so delayed loading work runs.
        editor.getPlugDialog().getWindow().getDecorView().measure(
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        editor.getPlugDialog().getWindow().getDecorView().layout(0, 0, 320, 480);
        ShadowLooper.idleMainLooper();
        SystemClock.sleep(600);
        ShadowLooper.idleMainLooper();
        // the image is loaded and the editor opened in crop mode
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutBottomCropMenu).getVisibility());

        ImageEditView editView = editor.findViewById(R.id.imgDrawingPicture);
        assertEquals(200, editView.getMergedBitmap().getWidth());
        // rotate, then keep the square the frame covers
        click(editor.findViewById(R.id.tvRotate));
        // Rotating swaps the sides, so 200 by 100 becomes 100 by 200.
        assertEquals(100, editView.getMergedBitmap().getWidth());
        assertEquals(200, editView.getMergedBitmap().getHeight());
        click(editor.findViewById(R.id.tvDoCrop));
        // Cropping keeps the square under the frame, so the 100 by 200 image becomes 100 by 100.
        assertEquals(100, editView.getMergedBitmap().getHeight());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvSave).getVisibility());
        click(editor.findViewById(R.id.tvSave));
        // Saving answers some time after the click, so the test polls up to 50 times at 20 ms of
        // real time, idling the looper each time, and stops at the first answer.
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // onSaved gets the path the editor was opened with, so the edited image has replaced the
        // source file.
        assertEquals(Arrays.asList(file.getAbsolutePath()), answers);
        assertNull(top());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds of the image; the file on disk now measures 100 by 100.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        assertEquals(100, options.outWidth);
        assertEquals(100, options.outHeight);
    }
}
