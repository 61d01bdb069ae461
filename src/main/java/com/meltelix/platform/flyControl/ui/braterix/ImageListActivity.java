/*
 * Lets the user pick an existing JPEG or PNG from the device's media, or take a new photo, and
 * returns the chosen path to the caller as the "image_path" extra. initData wires the grid
 * adapter's callbacks, then loadImages queries MediaStore on a worker thread, fills fileList and
 * sends message 2 to the handler, which passes the list to the adapter. Tapping an image finishes
 * at once. The add tile calls openCamera, which stores capturePath and captureUri for
 * onActivityResult to read when request 1 comes back. On API 29 and above, scopedStorage makes the
 * result path come from the MediaStore row instead of the planned file path.
 */
package com.meltelix.platform.flyControl.ui.braterix;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FileBean;
import com.meltelix.platform.flyControl.net.bean.ImageFloder;

import app.ui.base.BaseActivity;
import app.braterix.ui.PublishImageAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class ImageListActivity extends BaseActivity {

    public GridView gridView;
    public ArrayList<FileBean> fileList = new ArrayList<FileBean>();
    public PublishImageAdapter adapter;
    /**
     * A Handler built with no Looper takes the looper of the thread that creates it, so the
     * adapter is updated there and not on the loader thread. Only what == 2 is acted on.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                adapter.setFiles(fileList);
            }
        }
    };
    /**
     * Directories already seen while loading, so that each folder yields one ImageFloder.
     * loadImages sets it to null once its loop ends.
     */
    public HashSet< String > dirSet = new HashSet<String>();

    public String capturePath;
    public Uri captureUri;

    /**
     * Fixed when the activity is constructed. It chooses both the capture uri kind in openCamera
     * and the path source in onActivityResult.
     */
    public boolean scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_list;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        gridView = findViewById(R.id.id_gridView);
        adapter = new PublishImageAdapter(this);
        gridView.setAdapter(adapter);
        adapter.setListener(new PublishImageAdapter.ImageActionListener() {
            @Override
            public void onImageClick(String path) {
                finishWithImagePath(path);
            }

            @Override
            public void onAddClick() {
                openCamera();
            }
        });
        loadImages();
    }

    /**
     * Inserts an empty row into the external image collection when storage is mounted, or into the
     * internal one otherwise. It returns whatever the insert returns, so the camera writes into
     * that row.
     */
    public final Uri createImageUri() {
        Uri imageUri;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
             imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
        return imageUri;
    }

    public void loadImages(){
        // Local lists that shadow the field, so the field is only replaced after the whole query
        // has run.
        final ArrayList<FileBean> fileList = new ArrayList<FileBean>();
        final ArrayList<ImageFloder> imageFloders = new ArrayList<ImageFloder>();
        // With external storage not mounted, nothing is queried and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return ;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // Selects rows whose mime type is image/jpeg or image/png, newest DATE_ADDED
                // first, so the grid lists recent images first.
                Cursor cursor = contentResolver.query(imagesUri,null,MediaStore.Images.Media.MIME_TYPE + "=? or "+ MediaStore.Images.Media.MIME_TYPE + "=?",new String[]{"image/jpeg","image/png"},MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (cursor.moveToNext()){
                    FileBean bean = new FileBean();
                    // DATA holds a file system path, and the bean's timestamp comes from that
                    // file's lastModified.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    bean.setPath(path);
                    bean.setLastModified(new File(path).lastModified());
                    bean.setDuring("");

                    fileList.add(bean);

                    File parentFile = new File(path).getParentFile();
                    if (parentFile==null){
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;


                    // Because rows come newest first, the first path seen in a directory becomes
                    // that folder's first image. For example, two photos in one camera folder give
                    // one folder entry whose first image is the newer photo.
                    if (dirSet.contains(dirPath)) {
                        continue;
                    } else {
                        dirSet.add(dirPath);
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }
                    // The count is taken from the directory listing, not from MediaStore, and the
                    // suffix match is case-sensitive: "a.JPG" is not counted, but "b.jpeg" is.
                    String[] list = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {

                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    });
                    int count = 0;
                    // list is null when the directory can't be read, and then the folder keeps no
                    // count.
                    if (list != null) {
                        count = list.length;
                        imageFloder.setCount(count);
                    }
                    imageFloders.add(imageFloder);

                }

                cursor.close();
                dirSet = null;

                ImageListActivity.this.fileList.clear();
                ImageListActivity.this.fileList.addAll(fileList);
                imageFloders.clear();
                imageFloders.addAll(imageFloders);

                // Wakes the handler, which hands the filled fileList to the adapter.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openCamera(). A MediaStore capture's path is looked up through
        // captureUri; a file or FileProvider capture was written to capturePath.
        if (requestCode==1&&resultCode== RESULT_OK){
            String path = scopedStorage ? getPathFromUri(captureUri) : capturePath;
           finishWithImagePath(path);
        }
    }

    /**
     * Queries this one uri with the same mime filter and returns the first row whose path has a
     * parent directory. If no row matches, for example a row the camera left with no image, it
     * returns the literal string "-null-".
     */
    public String getPathFromUri(Uri contentUri){
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(contentUri,null,MediaStore.Images.Media.MIME_TYPE + "=? or "+ MediaStore.Images.Media.MIME_TYPE + "=?",new String[]{"image/jpeg","image/png"},MediaStore.Images.Media.DATE_ADDED + " DESC");
        String path;
        while (cursor.moveToNext()){
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (new File(path).getParentFile()!=null) {
                cursor.close();
                return path;
            }
        }
        cursor.close();
        return "-null-";
    }

    /**
     * 将图片路径返回
     */
    public void finishWithImagePath(String path) {
        // Callers read the result under the key "image_path".
        Intent sendIntent = new Intent();
        sendIntent.putExtra("image_path", path);
        setResult(RESULT_OK, sendIntent);
        finish();
    }

    public final void openCamera() {
        // The timestamp is to the second, so two captures in the same second get the same file
        // name.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = sDateFormat.format(new java.util.Date());
        // Target path under the external storage root, in a "fly" folder. On API 29 and above it
        // only names the file, since the camera writes to the MediaStore row instead.
        capturePath = Environment.getExternalStorageDirectory() + File.separator + "fly/" + date + ".jpg";
        File file = new File(capturePath);

        // API 23 and below pass a plain file uri. API 24 to 28 use a FileProvider with authority
        // package name + ".file_provider". API 29 and above insert a new MediaStore row.
        captureUri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(file) :
                (scopedStorage ? createImageUri() : FileProvider.getUriForFile(this,
                        getPackageName() + ".file_provider", file));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // Request code 1 is the one onActivityResult checks.
        this.startActivityForResult(cameraIntent, 1);
    }

}
