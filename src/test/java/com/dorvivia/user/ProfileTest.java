/*
 * Drives the profile screens end to end under Robolectric against standin.Backend through AppHost:
 * users are registered, one signs in, tabs and buttons are clicked, and each step waits through
 * AppHost.idleUntil with a limit of 10000 before views, toasts or backend state are checked.
 * Camera and album requests are answered by reading the intent the app started and feeding back a
 * result, with a JPEG written by picture. Media answers the media store addresses the app is given
 * or asks about. Every test calls AppHost.backend() before registering anyone.
 */
package com.dorvivia.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvivia.AppHost;
import com.dorvivia.main.MainActivity2;
import com.dorvivia.main.R;
import com.dorvivia.photo.GalleryActivity;
import com.dorvivia.photo.GalleryExt;
import com.dorvivia.photo.PicShowActivity;
import com.dorvivia.util.MyGridView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Casts straight to TextView, so an id that names another kind of view fails with a
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the "me" tab from a screen with the bottom bar. */
	private static UserActivity2 me(Activity from) {
		((RadioGroup) from.findViewById(R.id.mainbottom)).getChildAt(3).performClick();
		// The assert fails the test if the profile screen never becomes current within the limit.
		assertTrue(AppHost.idleUntil(() -> AppHost.current() instanceof UserActivity2, 10000));
		return (UserActivity2) AppHost.current();
	}

	private static boolean shows(String s) {
		// Only the latest toast is compared, so a matching toast that has since been replaced by
		// another no longer counts.
		return AppHost.idleUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static boolean noPhotos(UserActivity2 p) {
		return AppHost.idleUntil(() -> {
			// An empty photo section shows one TextView with this message as the first child of
			// its content view.
			View v = ((ViewGroup) p.findViewById(R.id.pd_zp).findViewById(R.id.content)).getChildAt(0);
			return v instanceof TextView && "用户还没有上传相片喔！".equals(((TextView) v).getText().toString());
		}, 10000);
	}

	/** One's own profile from the "me" tab, and another's from a head tap in the search results. */
	@Test
	public void viewProfiles() throws Exception {
		AppHost.backend();
		// Bob is registered first so the search later has someone to find; only Ann signs in.
		AppHost.register("bob", "鲍勃", "M");
		UserActivity2 p = me(AppHost.signedIn(AppHost.register("ann", "安娜", "F")));
		assertEquals("安娜", text(p, R.id.txt1));
		assertEquals("1990-01-01", text(p, R.id.tv_person_info_birthday));
		// Registration gives the birthday 1990-01-01, and 1 January falls in this sign.
		assertEquals("魔蝎座", text(p, R.id.tv_person_info_constellation));
		assertTrue(noPhotos(p));
		((RadioGroup) p.findViewById(R.id.mainbottom)).getChildAt(1).performClick();
		// Child 1 of the bottom bar opens the screen that holds the friend search.
		Activity hudong = AppHost.current();
		((EditText) hudong.findViewById(R.id.edit_search_friends)).setText("鲍勃");
		hudong.findViewById(R.id.ibtn_add_friends).performClick();
		ViewGroup found = (ViewGroup) AppHost.current().findViewById(R.id.mainbody);
		// The results arrive asynchronously as a ListView in mainbody; the wait holds until it has
		// at least one row.
		assertTrue(AppHost.idleUntil(() -> found.getChildAt(0) instanceof ListView && ((ListView) found.getChildAt(0)).getChildCount() > 0, 10000));
		((ListView) found.getChildAt(0)).getChildAt(0).findViewById(R.id.img).performClick();
		UserActivity2 bob = (UserActivity2) AppHost.current();
		assertTrue(AppHost.idleUntil(() -> text(bob, R.id.txt1).equals("鲍勃"), 10000));
		// On another user's profile the edit button is hidden and the button for their photo album
		// is shown.
		assertEquals(View.GONE, bob.findViewById(R.id.imgbtn).getVisibility());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.ibtn_other_photo_album).getVisibility());
		assertTrue(noPhotos(bob));
	}

	private static UserEditActivity edit(UserActivity2 p) {
		// No wait follows: the edit screen is expected to be current as soon as the click returns.
		p.findViewById(R.id.imgbtn).performClick();
		return (UserEditActivity) AppHost.current();
	}

	/** Edit: filled from the profile; province to cities, birthday to sign; saved, home and profile updated. */
	@Test
	public void editProfile() throws Exception {
		AppHost.backend();
		JSONObject ann = AppHost.register("ann", "安娜", "F");
		// Clearing the addresses after registration limits the password check at the end to what
		// follows sign-in.
		standin.Backend.state().addresses.clear();
		MainActivity2 home = AppHost.signedIn(ann);
		UserActivity2 p = me(home);
		UserEditActivity e = edit(p);
		assertEquals("安娜", text(e, R.id.edit1));
		((Spinner) e.findViewById(R.id.spn1)).setSelection(1);
		// The city list loads after the province changes; index 1 gives a list of three cities.
		assertTrue(AppHost.idleUntil(() -> ((Spinner) e.findViewById(R.id.spn2)).getCount() == 3, 10000));
		((Spinner) e.findViewById(R.id.spn2)).setSelection(2);
		((Spinner) e.findViewById(R.id.spn4)).setSelection(4);
		assertTrue(AppHost.idleUntil(() -> text(e, R.id.txt7).equals("金牛座"), 10000));
		((EditText) e.findViewById(R.id.edit1)).setText("安安");
		((EditText) e.findViewById(R.id.edit4)).setText("读书");
		e.findViewById(R.id.btnSave).performClick();
		assertTrue(shows("修改成功！"));
		standin.State.User u = standin.Backend.state().users.get(ann.getInt("userId"));
		// Province index 1 is saved as id 2, city index 2 as 203, and the May birthday as
		// constellation 2.
		assertEquals("安安 1990-05-01 2 203 2 读书",
				u.nickname + " " + u.birthday + " " + u.provinceId + " " + u.cityId + " " + u.constellationId + " " + u.hobby);
		assertEquals("安安", text(p, R.id.txt1));
		// The hobby is shown in the view named tv_person_info_email.
		assertEquals("读书", text(p, R.id.tv_person_info_email));
		// The address joins the province and city names, and it fills in only after a later load,
		// hence the wait.
		assertTrue(AppHost.idleUntil(() -> text(p, R.id.tv_address).equals("天津 南开区"), 10000));
		// The home screen's header shows the new nickname too, without being reopened.
		assertEquals("安安", ((TextView) home.findViewById(R.id.user_info).findViewById(R.id.txt1)).getText().toString());
		AppHost.noPasswordInAddresses();
	}

	/** A woman born on 1 January saves unchanged: still a woman, sign Capricorn; another's nickname is refused. */
	@Test
	public void saveUnchangedAndTakenNickname() throws Exception {
		AppHost.backend();
		AppHost.register("bob", "鲍勃", "M");
		JSONObject ann = AppHost.register("ann", "安娜", "F");
		UserEditActivity e = edit(me(AppHost.signedIn(ann)));
		assertEquals("魔蝎座", text(e, R.id.txt7));
		e.findViewById(R.id.btnSave).performClick();
		assertTrue(shows("修改成功！"));
		standin.State.User u = standin.Backend.state().users.get(ann.getInt("userId"));
		// Saving unchanged keeps sex F and constellation 10 for a 1 January birthday.
		assertEquals("安娜 F 1990-01-01 10", u.nickname + " " + u.sex + " " + u.birthday + " " + u.constellationId);
		((EditText) e.findViewById(R.id.edit1)).setText("鲍勃");
		e.findViewById(R.id.btnSave).performClick();
		// The second save uses Bob's nickname and is refused.
		assertTrue(shows("呢称已占用!"));
		// u is the backend's own record, so this reads the live value after the refused save.
		assertEquals("安娜", u.nickname);
	}

	/** A profile without a birthday opens for editing: the date spinners' first day gives the sign, and it saves. */
	@Test
	public void editWithoutBirthday() throws Exception {
		AppHost.backend();
		JSONObject ann = AppHost.register("ann", "安娜", "F");
		// The birthday is removed on the backend before sign-in, so the app loads a profile
		// without one.
		standin.Backend.state().users.get(ann.getInt("userId")).birthday = null;
		UserEditActivity e = edit(me(AppHost.signedIn(ann)));
		// With no birthday the date spinners start on their first day, 1 January, which gives this
		// sign.
		assertTrue(AppHost.idleUntil(() -> text(e, R.id.txt7).equals("魔蝎座"), 10000));
		e.findViewById(R.id.btnSave).performClick();
		assertTrue(shows("修改成功！"));
	}

	/**
	 * The camera's picture: the host hands back the file it wrote at EXTRA_OUTPUT, under the media
	 * store's address the host gives it if it could make the file first. It can't in a later test of
	 * this class: the app fixes its photo folder when the class loads, in the storage of that test.
	 */
	private static void shoot(Activity a) throws Exception {
		// The camera intent is the next activity the app started since the last one was taken.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A file address is written at its own path; a media address ends in a 1-based index into
		// Media.files, so ".../media/3" is files.get(2).
		picture("file".equals(out.getScheme()) ? out.getPath() : Media.files.get(Integer.parseInt(out.getLastPathSegment()) - 1));
		// The result carries no data, so the app must read the picture from the address it put in
		// the intent.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static File picture(String path) throws Exception {
		// A plain 640 × 480 orange image, enough for the app to decode, crop and upload.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 640, 480);
		File f = new File(path);
		// Creates missing parent folders, such as DCIM on fresh storage.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Stand-in for the device's media store: files, each under a content address that gives back its name and path. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it is shared by every test in the class and never cleared here; position i
		 * belongs to the address ending in i + 1.
		 */
		public static final List<String> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Records the path and returns an address numbered by the new size: the first path
			// gets ".../media/1".
			files.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Maps the address back to its path through the same 1-based index.
			String path = files.get(Integer.parseInt(u.getLastPathSegment()) - 1);
			// One row holds the id, the file's name and its full path, the columns asked for when
			// an address is resolved to a file.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {u.getLastPathSegment(), new File(path).getName(), path});
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Starts as signed in on a device with an SD card and a camera. */
	private static MainActivity2 withCamera(JSONObject user) throws Exception {
		// Reports external storage as mounted, which the app checks before it offers the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		standin.Backend.state().addresses.clear(); // only the app's own requests are checked for passwords
		return AppHost.signedIn(user);
	}

	/** Head photo: edit screen's head, camera, crop, upload; shown on the profile and home screens. */
	@Test
	public void changeHead() throws Exception {
		AppHost.backend();
		JSONObject ann = AppHost.register("ann", "安娜", "F");
		MainActivity2 home = withCamera(ann);
		UserActivity2 p = me(home);
		UserEditActivity e = edit(p);
		e.findViewById(R.id.imgbtn).performClick();
		// Entry 0 of the dialog is the camera.
		AppHost.choose(0);
		shoot(e);
		assertTrue(AppHost.idleUntil(() -> AppHost.current() instanceof PhotoActivity2, 10000));
		PhotoActivity2 crop = (PhotoActivity2) AppHost.current();
		// Saving the crop uploads the head and finishes the crop screen, which the next line
		// checks.
		crop.findViewById(R.id.save_step2).performClick();
		assertTrue(crop.isFinishing());
		// The crop screen is gone: the host resumes the edit screen under it.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(e);
		// The upload's result toast shows only after the edit screen resumes.
		assertTrue(shows("头像上传成功！"));
		assertTrue(standin.Backend.state().users.get(ann.getInt("userId")).userhead != null);
		ImageView img = (ImageView) p.findViewById(R.id.img);
		// The head no longer comes from the default gulu_girl drawable, so the uploaded picture
		// replaced it.
		assertTrue(AppHost.idleUntil(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.gulu_girl, 10000));
		ImageView h = (ImageView) home.findViewById(R.id.user_img);
		// The home screen's head is updated as well.
		assertTrue(AppHost.idleUntil(() -> shadowOf(h.getDrawable()).getCreatedFromResId() != R.drawable.gulu_girl, 10000));
		AppHost.noPasswordInAddresses();
	}

	private static MyGridView recent(UserActivity2 p, int count) {
		// The recent photos replace the empty message with a MyGridView; the wait holds until it
		// has exactly count thumbnails.
		assertTrue(AppHost.idleUntil(() -> {
			View v = ((ViewGroup) p.findViewById(R.id.pd_zp).findViewById(R.id.content)).getChildAt(0);
			return v instanceof MyGridView && ((MyGridView) v).getChildCount() == count;
		}, 10000));
		// Read again after the wait, because the grid that matched is built asynchronously.
		return (MyGridView) ((ViewGroup) p.findViewById(R.id.pd_zp).findViewById(R.id.content)).getChildAt(0);
	}

	/** Signs in and uploads one photo taken with the camera from the profile's upload button. */
	private static UserActivity2 withPhoto() throws Exception {
		AppHost.backend();
		UserActivity2 p = me(withCamera(AppHost.register("ann", "安娜", "F")));
		p.findViewById(R.id.ibtn_upload_localhost_photo_album).performClick();
		AppHost.choose(0);
		shoot(p);
		recent(p, 1);
		return p;
	}

	/** Picks a picture in the album app from the profile's upload button. */
	private static void pick(UserActivity2 p, Uri picture) {
		p.findViewById(R.id.ibtn_upload_localhost_photo_album).performClick();
		// Entry 1 of the dialog opens the album app.
		AppHost.choose(1);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result's data is the picture's address, as an album app hands it back.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/**
	 * Album upload from the profile, a first one from the album app by the picture's file address,
	 * then one by its media store address: both in the recent photos, the album's file as it was.
	 * (By camera: withPhoto.)
	 */
	@Test
	public void uploadPhotos() throws Exception {
		AppHost.backend();
		UserActivity2 p = me(withCamera(AppHost.register("ann", "安娜", "F")));
		// A picture in the DCIM folder of the mounted storage, standing for one in the user's
		// album.
		File f = picture(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg");
		// The bytes are kept to prove below that uploading leaves the album's file untouched.
		byte[] original = Files.readAllBytes(f.toPath());
		pick(p, Uri.fromFile(f));
		recent(p, 1);
		// Adding the path by hand makes it known to Media, so the address built next resolves to
		// it.
		Media.files.add(f.getPath());
		pick(p, Uri.parse("content://media/external/images/media/" + Media.files.size()));
		ImageView th = (ImageView) recent(p, 2).getChildAt(1).findViewById(R.id.img);
		// The second thumbnail must load a drawable, so the media address was read correctly.
		assertTrue(AppHost.idleUntil(() -> th.getDrawable() != null, 10000));
		assertEquals(2, standin.Backend.state().photos.size());
		// The file is compared byte for byte with its first read.
		assertArrayEquals(original, Files.readAllBytes(f.toPath()));
		AppHost.noPasswordInAddresses();
	}

	private static GridView album(UserActivity2 p, int count) {
		// Opens the signed-in user's own album, whose grid loads asynchronously.
		p.findViewById(R.id.ibtn_open_my_photo_album).performClick();
		Activity a = AppHost.current();
		GridView g = (GridView) a.findViewById(R.id.pic_gridview);
		assertTrue(AppHost.idleUntil(() -> g.getChildCount() == count, 10000));
		return g;
	}

	/** My album: the thumbnails; a long press deletes a photo, here and on the backend. */
	@Test
	public void browseAndDelete() throws Exception {
		GridView g = album(withPhoto(), 1);
		assertTrue(AppHost.idleUntil(() -> ((ImageView) g.getChildAt(0)).getDrawable() != null, 10000));
		g.getChildAt(0).performLongClick();
		// Entry 0 of the long-press dialog deletes the photo.
		AppHost.choose(0);
		// The wait needs both the grid and the backend to be empty.
		assertTrue(AppHost.idleUntil(() -> g.getChildCount() == 0 && standin.Backend.state().photos.isEmpty(), 10000));
		AppHost.noPasswordInAddresses();
	}

	/** A photo full size from the album; swiped to the next one, the heart likes that one, once. */
	@Test
	public void viewAndLike() throws Exception {
		UserActivity2 p = withPhoto();
		// A second camera photo, so the gallery has a next picture to swipe to.
		p.findViewById(R.id.ibtn_upload_localhost_photo_album).performClick();
		AppHost.choose(0);
		shoot(p);
		recent(p, 2);
		GridView g = album(p, 2);
		// A tap on the first thumbnail opens the full-size gallery at that photo.
		g.getChildAt(0).performClick();
		GalleryActivity v = (GalleryActivity) AppHost.current();
		GalleryExt pics = (GalleryExt) v.findViewById(R.id.picview);
		assertTrue(AppHost.idleUntil(() -> pics.getChildCount() == 2 && ((ImageView) pics.getSelectedView()).getDrawable() != null, 10000));
		// A negative x velocity flings toward the next photo.
		pics.onFling(null, null, -1000, 0); // the user swipes to the next photo; it slides in, frame by frame
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each pass moves the clock 16 ms and runs one queued task; the cap of 200 frames, 3.2 s
		// of clock, stops the loop if the looper never goes idle.
		for (int frame = 0; frame < 200 && !looper.isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
		// The swipe moved from position 0 to position 1.
		assertEquals(1, pics.getSelectedItemPosition());
		View heart = v.findViewById(R.id.ibtn_refresh);
		heart.performClick();
		assertTrue(AppHost.idleUntil(() -> text(v, R.id.txt1).equals("1"), 10000));
		// The heart turns to its liked drawable and stops taking clicks, so the photo can be liked
		// only once.
		assertEquals(R.drawable.select_heart_2, shadowOf(heart.getBackground()).getCreatedFromResId());
		assertFalse(heart.isClickable());
		// ImgPicIdNums.get(1) gives the id of the photo at position 1, the one liked, and the
		// backend lists exactly one praiser for it.
		assertEquals(1, standin.Backend.state().photos.get(PicShowActivity.ImgPicIdNums.get(1)).praisers.size());
		AppHost.noPasswordInAddresses();
	}
}
