/*
 * Stand-in for the ImagePicker library's picture grid, which no registry serves here. It lists the
 * picture files in the device's Pictures folder, shows them through the configured ImageLoader, and
 * on a tap returns RESULT_CODE_ITEMS with the picked ImageItem under EXTRA_RESULT_ITEMS. With crop
 * on, it first saves the centred square of the picture at outPutX x outPutY under the cache's
 * ImagePicker/cropTemp/, named after the picked file, and returns that file.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageGridActivity extends Activity {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only files lying directly in the public Pictures folder are listed, with no subfolders
        // or other folders, unlike the library, which gathers the device's pictures through
        // MediaStore.
        File[] list = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (list != null) {
            for (File file : list) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    files.add(file);
                }
            }
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                ImagePicker.getInstance().getImageLoader()
                        .displayImage(ImageGridActivity.this, files.get(position).getPath(), imageView, size, size);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(files.get(position));
            }
        });
        setContentView(grid);
    }

    private void pick(File file) {
        ImagePicker picker = ImagePicker.getInstance();
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        if (picker.isCrop()) {
            File out = new File(getCacheDir(), "ImagePicker/cropTemp/" + file.getName());
            try {
                crop(file, out, picker.getOutPutX(), picker.getOutPutY());
                item.path = out.getPath();
            } catch (IOException e) {
                return;
            }
        }
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(item))));
        finish();
    }

    private static void crop(File in, File out, int width, int height) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(in.getPath());
        if (source == null) {
            throw new IOException("not a picture: " + in);
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // The square is cut from the middle with no crop screen for the user to move it, unlike
        // the library; a 400 x 300 picture gives side 300, cut from x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            Bitmap.createScaledBitmap(square, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }
}
