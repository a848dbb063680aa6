package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.brirobex.photopicker.view.photoview.PhotoView;
import com.brirobex.share.DdShareManager;

import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Svg;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class CompanyArchitectureActivity extends BaseCompatActivity {
    private ImageButton back, right;
    private PhotoView photoView;
    private SVGImageView svgImageView;

    private String company_id, svg_string;
    private OptionPopupMenu_New mPopupMenu;
    private PictureDrawable svgBM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_architecture);
        getArch();
    }

    private void getArch() {
        String methodname = "chart";
        String url = addCompanyWebService(methodname);
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", company_id);
        params.put("dx_get", "1");
        NetRequest request = new NetRequest(517, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new GResult<Svg>(response) {
                    @Override
                    public Svg parse(JSONObject jo) throws WrappedException {
                        return new Svg(jo);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    private void setBitMap() {
        SVG svg;
        try {
            // An unparsable SVG string leaves the view unchanged and shows no message.
            svg = SVG.getFromString(svg_string);
        } catch (Exception e) {
            return;
        }
        // Rendering to a Picture keeps the chart as vectors, so PhotoView can zoom without
        // pixelation.
        Picture p = svg.renderToPicture(new RenderOptions());
        // Reads the view size, so this must run after layout. That is why the success callback
        // posts it to the view. Before layout, the width is 0 and ratio_v would be infinite or
        // NaN.
        int vwidth = photoView.getWidth();
        int vheight = photoView.getHeight();
        int bwidth = p.getWidth();
        int bheight = p.getHeight();
        float ratio_h = ((float) bheight) / bwidth;
        // Compares the chart's aspect ratio (height/width) with the view's. A chart relatively
        // shorter than the view is pinned to the top; a taller one is centred. Example: a 1000x500
        // chart gives 0.5, and a 1080x1920 view gives about 1.78, so the chart gets FIT_START.
        float ratio_v = ((float) vheight) / vwidth;
        if (ratio_h <= ratio_v) {
            photoView.setScaleType(ScaleType.FIT_START);
            // The off-screen SVGImageView gets the same scale type, so the saved bitmap is laid
            // out like the on-screen view.
            svgImageView.setScaleType(ScaleType.FIT_START);
        } else {
            photoView.setScaleType(ScaleType.FIT_CENTER);
            svgImageView.setScaleType(ScaleType.FIT_CENTER);
        }
        PictureDrawable db;
        db = new PictureDrawable(p);
        photoView.setImageDrawable(db);
    }

    /**
     * Always returns true. The save itself runs in SaveImgTask, either now or after the permission
     * result with request code 100.
     */
    private boolean saveImg() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            new SaveImgTask().execute("save");
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 100 must match the one passed to requestPermissions in saveImg.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new SaveImgTask().execute("save");
            } else {
                ToastUtil.showToast(mappContext, "图片保存失败!");
            }
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 517: {
                List<Svg> svg_list = ((GResult<Svg>) result).getObjects();
                // Only the first returned Svg is used. An empty list throws here.
                Svg svg = svg_list.get(0);
                String base64 = svg.getSvg_base64();
                byte[] sb = base64.getBytes();
                // The server sends the SVG markup Base64-encoded. It is decoded with the platform
                // default charset.
                svg_string = new String(Base64.decode(sb, Base64.DEFAULT));
                // Posting defers setBitMap until photoView has been measured, so getWidth and
                // getHeight are non-zero.
                photoView.post(new Runnable() {

                    @Override
                    public void run() {
                        setBitMap();
                    }
                });

            }
            break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 517:
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        photoView = (PhotoView) findViewById(R.id.img);
        svgImageView = (SVGImageView) findViewById(R.id.saveimg);
    }

    @Override
    protected void getExras() {
        company_id = getIntent().getStringExtra("company_id");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu_2();
            }
        });
        right.setVisibility(View.VISIBLE);
    }

    private void showPopupMenu_2() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("保存本地");
            mPopupMenu.setoptiontxt_2("转发好友");
            mPopupMenu.setop1lisner(saveListener);
            mPopupMenu.setop2lisner(sendListener);
        }
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private OnClickListener saveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            saveImg();
        }
    };
    private OnClickListener sendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            new SaveImgTask().execute("send");
        }
    };

    private class SaveImgTask extends AsyncTask<String, Void, String> {
        Bitmap bitmap;
        String type;

        @Override
        protected void onPreExecute() {
            // Must run on the UI thread. Before setBitMap has put a PictureDrawable into
            // photoView there is no chart, and the task is cancelled.
            if (!(photoView.getDrawable() instanceof PictureDrawable)) {
                cancel(false);
                return;
            }
            svgBM = (PictureDrawable) photoView.getDrawable();
            svgImageView.setImageDrawable(svgBM);
            int vwidth = photoView.getWidth();
            int vheight = photoView.getHeight();
            int width = svgBM.getPicture().getWidth();
            int height = svgBM.getPicture().getHeight();
            float ratio_h = ((float) height) / width;
            float ratio_v = ((float) vheight) / vwidth;
            // bitmap is as wide as the view and no taller than the scaled chart or the view
            if (ratio_h <= ratio_v) {
                // The chart is scaled to the view width, so its height follows the ratio. Example:
                // view width 1080 and ratio 0.5 give a 1080x540 bitmap.
                height = (int) (vwidth * ratio_h);
            } else {
                // A relatively taller chart is clipped to the view height, matching the FIT_CENTER
                // layout.
                height = vheight;
            }
            bitmap = Bitmap.createBitmap(vwidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Drawing happens here on the UI thread. doInBackground only encodes and writes the
            // finished bitmap.
            svgImageView.draw(canvas);
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            try {
                type = params[0];
                if ("save".equals(type)) {
                    // The millisecond timestamp makes file names unique per save. "save" writes to
                    // the shared images directory, and "send" writes to the app directory.
                    path = System.currentTimeMillis() + "namear.png";
                    path = FileUtil.getDingWorkImagesPath(mappContext) + path;
                } else {
                    path = System.currentTimeMillis() + "namear.png";
                    path = FileUtil.getAppDirPath(mappContext) + path;
                }
                FileOutputStream fos = new FileOutputStream(path, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                // Any failure yields a null path, which onPostExecute treats as failure.
                path = null;
            }

            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            if ("save".equals(type)) {
                if (isNull(path)) {
                    ToastUtil.showLongToast(mappContext, "保存失败!");
                } else {
                    ToastUtil.showLongToast(mappContext, "图片已保存");
                    try {
                        int o = path.lastIndexOf("/");
                        String name = path.substring(o + 1);
                        // Registers the file in the gallery. Failures here are ignored, because
                        // the file is already written.
                        MediaStore.Images.Media.insertImage(
                                mContext.getContentResolver(), path, name,
                                null);
                    } catch (Exception e) {
                    }
                    // Asks the media scanner to index the new file so it appears right away.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(path))));
                }
            } else {
                // A failed "send" gives no message to the user.
                if (!isNull(path)) {
                    shareToDd(path);
                }
            }
        }
    }

    protected void shareToDd(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        ImageMessage imagem = ImageMessage.obtain(uri, uri);
        // Shares the PNG as an image message. The same file URI serves as both thumbnail and full
        // image.
        DdShareManager.startShare(mContext, imagem, getUser_2().getId(),
                39, "分享", "分享");
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 517:
                showProgressDialog("请稍候");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 517:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }
}
