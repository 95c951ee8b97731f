/*
 * Robolectric tests of the chat tab. They cover reading, paging and polling messages, sending text
 * and images, refusing on a rooted device, blocking authors, and the settings dialog with its
 * name, push switch and block list. Messages are seeded through StandinServer.admin with the chat
 * command, which returns the stored record, and the server is reset before each test. openChat
 * builds NewMainActivity, selects the chat tab and waits for a ChatFragment with an adapter.
 * Assertions read the DebtListViewModel items rather than the screen, and bind() creates row views
 * on demand. await advances the looper clock so timed polls run, while settle() runs only what is
 * already due.
 */
package com.ixrotix.coinnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.PhotoViewActivity;
import com.ixrotix.coinnow.activity.ui.chat.ChatFragment;
import com.ixrotix.coinnow.activity.ui.chat.DebtListViewModel;
import com.ixrotix.coinnow.alarm.DebateSettingDialog;
import com.ixrotix.coinnow.api.ApiRequests;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * main is set by openChat and used by awaitChat, the photo picker's result, and the
     * pause/resume step.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NewMainActivity> main;

    @Before
    public void resetServer() throws Exception {
        // The admin reset command runs with an empty body before every test, so posts and blocks
        // from one test do not reach the next.
        StandinServer.admin("reset", "{}");
    }

    @Test
    public void readsNewestPageWithOwnMessagesOnTheOtherSideAndPollsNewOnes() throws Exception {
        // The second post uses this device's id and no name, so it comes back as the user's own
        // message, laid out on the right in white text.
        post("other", "타인", "첫 글");
        post(myId(), null, "내 글");
        ChatFragment chat = openChat();
        assertEquals(List.of("첫 글", "내 글"), texts(chat));

        View other = row(chat, 0), mine = row(chat, 1);
        assertEquals("타인", ((TextView) other.findViewById(R.id.text_user_name)).getText().toString());
        // The mask drops the vertical bits of the layout's gravity, so only left or right is
        // compared.
        assertEquals(Gravity.LEFT, ((LinearLayout) other.findViewById(R.id.layout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) mine.findViewById(R.id.layout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Color.WHITE, ((TextView) mine.findViewById(R.id.text_cont)).getCurrentTextColor());

        // The new message arrives only through the polls that await drives. No toast is expected
        // while the list sits at its newest end.
        post("other", "타인", "새 글");
        await(() -> texts(chat).size() == 3);
        assertEquals("새 글", texts(chat).get(2));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sendsTextAndRefusesOnRootedDevice() throws Exception {
        post("other", "타인", "첫 글");
        ChatFragment chat = openChat();
        EditText edit = chat.requireView().findViewById(R.id.edit_message);
        edit.setText("안녕하세요");
        chat.requireView().findViewById(R.id.send_btn).performClick();
        // The field is cleared as soon as the send is accepted, before any reply.
        assertEquals("", edit.getText().toString());
        await(() -> texts(chat).size() == 2);
        assertEquals("안녕하세요", texts(chat).get(1));
        assertEquals("Y", items(chat).get(1).getString("my_write"));

        // Build tags of test-keys make the device count as rooted. The send is refused with a
        // dialog, the text stays in the field, and two seconds of looper time later the list still
        // has two messages.
        ShadowBuild.setTags("test-keys");
        edit.setText("막힘");
        chat.requireView().findViewById(R.id.send_btn).performClick();
        assertEquals("토론장 이용이 제한되는 단말입니다.", message(ShadowDialog.getLatestDialog()));
        assertEquals("막힘", edit.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> true);
        assertEquals(2, texts(chat).size());
    }

    @Test
    public void sendsPickedImageAndOpensItInPhotoViewer() throws Exception {
        post("other", "타인", "첫 글");
        ChatFragment chat = openChat();
        Gallery.picked = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Gallery.picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        chat.requireView().findViewById(R.id.img_btn).performClick();
        ShadowActivity activity = shadowOf(main.get());
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Returning the picked uri brings up a confirmation dialog, and the upload starts only
        // after its positive button.
        activity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/picked.png")));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("이미지를 등록하시겠습니까?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> texts(chat).size() == 2);
        JSONObject image = items(chat).get(1);
        assertEquals("I", image.getString("type"));
        View imageRow = row(chat, 1);
        assertEquals(View.GONE, imageRow.findViewById(R.id.text_cont).getVisibility());
        imageRow.findViewById(R.id.image_view).performClick();

        // Tapping the image starts PhotoViewActivity with the message's img_url. That activity is
        // built separately to show the picture loads and the toolbar back finishes it.
        Intent open = activity.getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(image.getString("img_url"), open.getStringExtra("img_url"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        PhotoView photo = viewer.findViewById(R.id.photo_view);
        await(() -> photo.getDrawable() != null);
        viewer.findViewById(R.id.btn_toolbar_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void blocksAuthorAndReloadsWithoutTheirMessages() throws Exception {
        post("troll", "악플러", "나쁜 글");
        post("other", "타인", "좋은 글");
        ChatFragment chat = openChat();
        // Tapping the author name opens a menu dialog, and its first item blocks the author,
        // confirmed by a toast.
        row(chat, 0).findViewById(R.id.text_user_name).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        await(() -> "차단되었습니다.".equals(ShadowToast.getTextOfLatestToast()));

        // After the block, a new ChatFragment instance replaces chat, which awaitChat waits for by
        // rejecting the old one.
        ChatFragment reloaded = awaitChat(chat);
        assertEquals(List.of("좋은 글"), texts(reloaded));
        // Later posts by the blocked author stay out of polled results, while others still arrive.
        post("troll", "악플러", "또 나쁜 글");
        post("other", "타인", "다음 글");
        await(() -> texts(reloaded).size() == 2);
        assertEquals(List.of("좋은 글", "다음 글"), texts(reloaded));
    }

    @Test
    public void settingsRenameTogglePushAndUnblock() throws Exception {
        // The author is blocked directly through ApiRequests, waiting for success, so the settings
        // dialog has exactly one blocked user to list.
        String otherNo = post("other", "타인", "첫 글").getString("user_no");
        boolean[] blocked = {false};
        ApiRequests.INSTANCE.blockUser(r -> blocked[0] = r.isSuccess(), app, otherNo);
        await(() -> blocked[0]);
        post("friend", "친구", "다른 글");
        ChatFragment chat = openChat();

        DebateSettingDialog settings = openSettings(chat);
        EditText name = settings.innerView.findViewById(R.id.edit_user_name);
        SwitchCompat push = settings.innerView.findViewById(R.id.check_push_recv);
        // The default name starts with a fixed prefix, and push starts switched on.
        assertTrue(name.getText().toString().startsWith("코인러"));
        assertTrue(push.isChecked());

        // An empty name is refused at once with a dialog. A valid one goes to the server, and the
        // success dialog appears only after the reply is handled.
        name.setText("");
        settings.innerView.findViewById(R.id.btn_name_change).performClick();
        assertEquals("대화명을 입력해주세요.", message(ShadowDialog.getLatestDialog()));
        name.setText("새이름");
        settings.innerView.findViewById(R.id.btn_name_change).performClick();
        await(() -> "변경 되었습니다.".equals(message(ShadowDialog.getLatestDialog())));

        // The switch flips immediately. Reopening the dialog below shows the state was kept.
        push.performClick();
        assertFalse(push.isChecked());

        RecyclerView blocks = settings.innerView.findViewById(R.id.list_block);
        await(() -> blocks.getAdapter() != null);
        // bind() builds row 0 by hand, so the row exists whether or not the dialog's list has laid
        // out.
        View blockRow = bind(blocks, 0);
        assertEquals("타인", ((TextView) blockRow.findViewById(R.id.text_name)).getText().toString());
        // Unblocking the only entry empties the list, which reveals the empty text.
        blockRow.findViewById(R.id.btn_unblock).performClick();
        await(() -> settings.innerView.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        settings.dismiss();

        // A fresh dialog reloads the name, push state and block list, so each earlier change must
        // have persisted.
        DebateSettingDialog again = openSettings(chat);
        assertEquals("새이름", ((EditText) again.innerView.findViewById(R.id.edit_user_name)).getText().toString());
        assertFalse(((SwitchCompat) again.innerView.findViewById(R.id.check_push_recv)).isChecked());
        await(() -> again.innerView.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unblockingTwoRowsBeforeTheFirstReplyDropsThoseTwo() throws Exception {
        // Authors a, b and c post, then are blocked in that order.
        List<String> nos = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"}) nos.add(post(id, "이름" + id, "글").getString("user_no"));
        ChatFragment chat = openChat();
        for (String no : nos) {
            boolean[] blocked = {false};
            ApiRequests.INSTANCE.blockUser(r -> blocked[0] = r.isSuccess(), app, no);
            await(() -> blocked[0]);
        }
        DebateSettingDialog settings = openSettings(chat);
        RecyclerView blocks = settings.innerView.findViewById(R.id.list_block);
        await(() -> blocks.getAdapter() != null);
        View first = bind(blocks, 0), second = bind(blocks, 1);
        // No looper runs between the two clicks, so the first unblock's reply is still unhandled
        // when the second row is pressed. Both must be removed, leaving only the third author.
        first.findViewById(R.id.btn_unblock).performClick();
        Thread.sleep(500);
        second.findViewById(R.id.btn_unblock).performClick();
        await(() -> blocks.getAdapter().getItemCount() == 1);
        assertEquals("이름c", ((TextView) bind(blocks, 0).findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void sendingOrResumingWhileAPollIsOutAddsEachMessageOnce() throws Exception {
        post("other", "타인", "첫 글");
        ChatFragment chat = openChat();
        // Each settle lets a request in flight return and handles its reply, and each one-second
        // clock step lets a poll go out. The send overlaps a poll, yet every message must appear
        // once, in server order.
        settle();
        post("other", "타인", "둘째 글");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText edit = chat.requireView().findViewById(R.id.edit_message);
        edit.setText("내 글");
        chat.requireView().findViewById(R.id.send_btn).performClick();
        settle();
        settle();
        post("other", "타인", "셋째 글");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(List.of("첫 글", "둘째 글", "내 글", "셋째 글"), texts(chat));

        post("other", "타인", "넷째 글");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and resuming while a poll is out must not add the fourth message twice.
        main.pause().resume();
        settle();
        settle();
        assertEquals(List.of("첫 글", "둘째 글", "내 글", "셋째 글", "넷째 글"), texts(chat));
    }

    @Test
    public void pagingStopsAtTheOldestMessage() throws Exception {
        // After 25 posts, the first page is the newest 20, m6 through m25.
        for (int i = 1; i <= 25; i++) post("other", "타인", "m" + i);
        ChatFragment chat = openChat();
        assertEquals(20, texts(chat).size());
        assertEquals("m6", texts(chat).get(0));

        RecyclerView list = chat.requireView().findViewById(R.id.list);
        // Scrolling to the top loads the older page, the remaining five, in front.
        list.scrollToPosition(0);
        await(() -> texts(chat).size() == 25);
        // More scrolls to the top must load nothing further, leaving m1 to m25 once each, in
        // order.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            await(() -> true);
        }
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 25; i++) expected.add("m" + i);
        assertEquals(expected, texts(chat));
    }

    @Test
    public void pollingAppendsOnlyNewerMessagesAndToastsWhileReadingOlderOnes() throws Exception {
        for (int i = 1; i <= 20; i++) post("other", "타인", "m" + i);
        ChatFragment chat = openChat();
        // Three seconds of polls with nothing new must leave the 20 messages unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> true);
        assertEquals(20, texts(chat).size());

        RecyclerView list = chat.requireView().findViewById(R.id.list);
        // With the list scrolled to its oldest row, a polled message is still appended at the end
        // and announced by a toast of author name and text.
        list.scrollToPosition(0);
        await(() -> true);
        post("other", "타인", "새 소식");
        await(() -> texts(chat).size() == 21);
        assertEquals("새 소식", texts(chat).get(20));
        assertEquals("타인 : 새 소식", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The gallery's provider for the picked image. It names no MIME type, so the preview reads the
     * image as a stream: Robolectric's legacy graphics decode streams, not file descriptors.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered. It is static because Robolectric
         * creates the provider instance itself.
         */
        static File picked;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open reads the same file read-only, whatever the uri or mode.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only openFile serves data. The other methods return empty results, and getType returns
         * null as the class comment requires.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String myId() {
        // The device UUID without dashes is the user id this device posts under, as the
        // own-message test uses it.
        return DeviceInfo.getDeviceUuid(app).replace("-", "");
    }

    private static JSONObject post(String userId, String name, String message) throws Exception {
        // A null name leaves user_name out of the body. The returned record gives tests fields
        // such as user_no.
        JSONObject body = new JSONObject().put("user_id", userId).put("message", message);
        if (name != null) body.put("user_name", name);
        return new JSONObject(StandinServer.admin("chat", body.toString()));
    }

    private ChatFragment openChat() {
        main = Robolectric.buildActivity(NewMainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_chat);
        return awaitChat(null);
    }

    /**
     * Waits for a primary fragment that is a ChatFragment, has a view whose list has an adapter,
     * and differs from previous. Passing null accepts the first such fragment.
     */
    private ChatFragment awaitChat(Fragment previous) {
        NavHostFragment host = (NavHostFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        BooleanSupplier ready = () -> {
            Fragment f = host.getChildFragmentManager().getPrimaryNavigationFragment();
            return f instanceof ChatFragment && f != previous && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.list)).getAdapter() != null;
        };
        await(ready);
        return (ChatFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private DebateSettingDialog openSettings(ChatFragment chat) {
        // Remembering the dialog before the click keeps an earlier settings dialog from being
        // taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        chat.requireView().findViewById(R.id.chat_more).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DebateSettingDialog);
        return (DebateSettingDialog) ShadowDialog.getLatestDialog();
    }

    private static List<JSONObject> items(ChatFragment chat) {
        // The view model is fetched with the fragment as owner, so tests see the items the chat
        // list is built from.
        return new ViewModelProvider(chat).get(DebtListViewModel.class).getItems();
    }

    private static List<String> texts(ChatFragment chat) {
        List<String> out = new ArrayList<>();
        for (JSONObject item : items(chat)) out.add(item.optString("cont"));
        return out;
    }

    private static View row(ChatFragment chat, int position) {
        return bind(chat.requireView().findViewById(R.id.list), position);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        // Creates and binds a fresh holder for the position, independent of which rows the
        // RecyclerView has attached.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String message(Dialog dialog) {
        // A missing dialog or message view gives null, which compares unequal to any expected text
        // inside await.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Lets the replies out arrive and runs what is due, without moving the main looper's clock. */
    private static void settle() throws InterruptedException {
        // 300 ms of real time lets network threads post their replies, and idle then runs only
        // tasks already due.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too, so the one-second polls run) until the condition holds. */
    private static void await(BooleanSupplier done) {
        // do-while advances the looper at least once even when done already holds, which is how
        // await(() -> true) flushes pending work. Each pass moves 20 ms of looper time, with a
        // 20-second real-time limit.
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!done.getAsBoolean());
    }
}
