/*
 * Collects a title, a category, body text and up to five images for a new photo post, then uploads
 * the images one at a time and submits the post with the returned URLs. Gallery picks and camera
 * shots both come back through onActivityResult, which shrinks non-GIF images through Util and
 * appends the resulting path to m_lstImageFileNames. showAttachFiles redraws the thumbnail rows
 * from that list on every change. Registering validates the inputs, disables the register button
 * and chains uploadNextImageFile through the network callbacks, joining URLs with "###" before
 * doRegister sends the post; each failure path re-enables the button.
 */
package com.dalvolor.talk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.CategoryInfo;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.CategorySelectDialog;
import com.dalvolor.talk.util.Util;
import com.dalvolor.talk.util.gifcacheview.GifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class CreateZzalbeActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell a gallery result from a camera result.
     */
    private static final int SELECT_FROM_GALLERY = 1;
    private static final int TAKE_PICTURE_CAMERA = 2;

    private MilktalkApplication m_app;
    private TextView m_txtName;
    private EditText m_txtTitle;
    private LinearLayout m_lyCategory;
    private TextView m_tvCategory;

    /**
     * -1 means no category has been picked yet; onRegisterButtonClicked refuses to submit while it
     * holds this value.
     */
    private int m_nCategory = -1;

    private EditText m_txtContent;
    private TextView m_txtAttach;
    private LinearLayout m_lyGallery;
    private LinearLayout m_lyCamera;

    private Button m_btnRegister;
    private ImageView m_btnClose;

    private LinearLayout m_llImages;
    private LinearLayout m_lyImageParent;

    /**
     * Path of the most recent image; for the camera it is set before the capture starts and read
     * back when the result arrives.
     */
    private String m_strImageFileName = "";

    private ArrayList<String> m_lstImageFileNames = new ArrayList<String>();

    /**
     * URLs returned by completed uploads, joined with "###" in upload order.
     */
    private String m_strConcatenatedImageFileUrls = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_zzalbe);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initData must run first because initUI reads the current user through m_app.
        initData();

        initUI();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only on Android 8.0 (API 26) is the orientation request dropped; every other version
        // passes it through.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            return;

        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pending camera path is saved because the activity can be recreated while the camera
        // app is open, and the result handler needs that path to find the photo.
        outState.putString("ImageFileName", m_strImageFileName);
        outState.putStringArrayList("ImageFileNames", m_lstImageFileNames);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_strImageFileName = savedInstanceState.getString("ImageFileName");
        m_lstImageFileNames = savedInstanceState.getStringArrayList("ImageFileNames");
        // Rebuilds the thumbnail rows from the restored list, since the views themselves are not
        // restored from it.
        showAttachFiles();
    }

    private void onCloseButtonClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onGalleryButtonClicked() {
        // A sixth attachment is refused before the picker opens, because each successful pick adds
        // exactly one entry.
        if (m_lstImageFileNames.size() == 5) {
            Toast.makeText(this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent w_i = new Intent();
        w_i.setType("image/*");
        w_i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(w_i, SELECT_FROM_GALLERY);
    }

    private void onCameraButtonClicked() {
        if (m_lstImageFileNames.size() == 5) {
            Toast.makeText(this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
            return;
        }
        // createImageFile also stores the new path in m_strImageFileName, which the
        // TAKE_PICTURE_CAMERA branch of onActivityResult reads later.
        File w_fFileForCapturedImage = createImageFile();
        if (w_fFileForCapturedImage == null) {
            Toast.makeText(this, "캡쳐된 이미지를 보관하기 위한 파일을 창조할수 없습니다.", Toast.LENGTH_LONG).show();
        } else {
            Intent w_iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content URI rather than a file path, and the authority is the
            // package name plus ".provider", which has to match a FileProvider declared for this
            // app.
            Uri fromFile = FileProvider.getUriForFile(
                    CreateZzalbeActivity.this,
                    getApplicationContext().getPackageName() + ".provider",
                    w_fFileForCapturedImage);

            w_iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            // Grants the camera app access to the URI it has to write into.
            w_iTakePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(w_iTakePicture, TAKE_PICTURE_CAMERA);
        }
    }

    /**
     * Checks run in a fixed order, and each failure shows a toast and returns with the button
     * still enabled: title, category, non-blank content, forbidden characters, then at least one
     * image.
     */
    private void onRegisterButtonClicked() {
        if (m_txtTitle.getText().toString().isEmpty())
            m_txtTitle.setText("제목");
        if (m_txtTitle.getText() == null || m_txtTitle.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.msg_input_zzalbe_title, Toast.LENGTH_LONG).show();
            return ;
        }
        if (m_nCategory == -1) {
            Toast.makeText(this, R.string.msg_select_zzalbe_category, Toast.LENGTH_LONG).show();
            return ;
        }
        String strContent = m_txtContent.getText().toString();
        if (strContent.trim().isEmpty()) {
            Toast.makeText(this, R.string.msg_input_zzalbe_content, Toast.LENGTH_LONG).show();
            return ;
        }
        // 특수문자 금지
        if (Util.checkTopicContent(strContent)) {
            Toast.makeText(this, "내용에 특수문자는 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            return ;
        }
        if (m_lstImageFileNames.isEmpty()) {
            Toast.makeText(this, R.string.msg_select_zzalbe_photo, Toast.LENGTH_LONG).show();
            return ;
        }
        if (m_lstImageFileNames.isEmpty()) {
            doRegister(" ");
        } else {
            //첨부파일을 첫파일로부터 차례로 올린다.
            m_strConcatenatedImageFileUrls = "";
            // Disabled for the whole upload chain to stop a second tap from starting a parallel
            // submission.
            m_btnRegister.setEnabled(false);
            uploadNextImageFile(0);
        }
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) {
        // Cancelled results or unknown request codes fall through both branches and change
        // nothing.
        if (p_nResultCode == RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY) {
            //갤러리에서 이미지파일을 선택한 경우
            Uri w_uri = p_data.getData();
            // Util.getPath turns the returned content URI into a file path; when it yields null,
            // the image is not attached.
            String w_strPath = Util.getPath(this, w_uri);
            if (w_strPath == null) {
                Toast.makeText(CreateZzalbeActivity.this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
            } else {
                // GIFs keep their original file because decoding them into a Bitmap would leave
                // only one frame. Other images are decoded with orientation correction at no more
                // than 1000×1000 and replaced by the size-limited file whenever Util returns one.
                if (!Util.isGif(w_strPath)) {
                    Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strPath, 1000, 1000);
                    String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
                    if (w_strLimitedImageFilePath != null) {
                        w_strPath = w_strLimitedImageFilePath;
                    }
                }
                String w_strImageFileTitle = w_strPath.substring(w_strPath.lastIndexOf('/')+1);
                m_strImageFileName = w_strPath;
                m_lstImageFileNames.add(m_strImageFileName);
                showAttachFiles();
            }
        } else if (p_nResultCode == RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA) {
            // Reads back the photo the camera wrote to the path chosen in createImageFile.
            Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);
            String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
            if (w_strLimitedImageFilePath != null) {
                m_strImageFileName = w_strLimitedImageFilePath;
            } else {
                // When no size-limited file is produced, the decoded bitmap is written as a JPEG
                // at quality 100 to a timestamp-named temp file, which then becomes the attached
                // path.
                String w_strFilePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis());
                OutputStream w_out = null;
                try {
                    File w_file = new File(w_strFilePath);
                    w_file.createNewFile();
                    w_out = new FileOutputStream(w_file);
                    w_bmpGallery.compress(Bitmap.CompressFormat.JPEG, 100, w_out);
                    w_out.flush();
                    w_out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (w_out != null) {
                        try { w_out.close(); } catch (Exception e) { e.printStackTrace(); }
                    }
                    Toast.makeText(this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
                    // On a write failure the stream is closed and the photo is not added to the
                    // list.
                    return ;
                }
                m_strImageFileName = w_strFilePath;
            }
            m_lstImageFileNames.add(m_strImageFileName);
            showAttachFiles();
        }
    }

    private void initUI() {
        //프로파일
        UserInfo w_me = m_app.getMe();
        m_txtName = (TextView) findViewById(R.id.tv_name);
        // Sex 0 selects the first label. For example, Sex 0, Age 25 and Motto "hi" give "[남
        // 25세]hi".
        m_txtName.setText(String.format("[%s %d세]%s", w_me.Sex == 0 ? "남" : "여", w_me.Age, w_me.Motto));

        //제목
        m_txtTitle = (EditText) findViewById(R.id.txt_title);

        //카테고리
        m_lyCategory = (LinearLayout) findViewById(R.id.ly_Category);
        m_tvCategory = (TextView) findViewById(R.id.tv_category);

        //내용
        m_txtContent = (EditText) findViewById(R.id.et_talk);

        //첨부
        m_txtAttach = (TextView) findViewById(R.id.tv_attach);
        //- 갤러리
        m_lyGallery = (LinearLayout) findViewById(R.id.ly_gallery);
        //- 카메라
        m_lyCamera = (LinearLayout) findViewById(R.id.ly_camera);

        //등록단추
        m_btnRegister = (Button) findViewById(R.id.bt_send);
        //닫기단추
        m_btnClose = (ImageView) findViewById(R.id.close);

        //내용 입력창을 스크롤할때 부모가 터치를 가로채지 않도록 한다.
        m_txtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the content box, the parent is told not to intercept, so
                // the box scrolls its own text. ACTION_UP releases this, and returning false
                // leaves normal EditText handling in place.
                if (v.getId() == R.id.et_talk) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Masking drops the pointer-index bits so that multi-touch variants match the
                    // plain action.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        //카테고리 선택
        m_lyCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategorySelectDialog dialog = new CategorySelectDialog(CreateZzalbeActivity.this,
                        new CategorySelectDialog.CategorySelectDialogListener() {
                    @Override
                    public void onDone(int nCategory) {
                        // Stores the chosen index and shows its name; onCancel keeps whatever was
                        // picked before.
                        m_nCategory = nCategory;
                        m_tvCategory.setText(CategoryInfo.getCategoryName(nCategory));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });

        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClicked();
            }
        });

        m_lyGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryButtonClicked();
            }
        });

        m_lyCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraButtonClicked();
            }
        });

        m_btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterButtonClicked();
            }
        });

        m_llImages = (LinearLayout) findViewById(R.id.ll_images);
        m_lyImageParent = (LinearLayout) findViewById(R.id.ly_images_parent);
    }

    private void initData() {
        // The application object holds the current user and the network client that every later
        // step uses.
        m_app = (MilktalkApplication) getApplicationContext();
    }

    private void doRegister(String p_strImageFileUrl) {
        // The image URL string is passed exactly as built by uploadNextImageFile, with "###"
        // between URLs.
        m_app.getNet().createZzalbe(this, m_app.getMe().UserId, m_txtTitle.getText().toString(), m_txtContent.getText().toString(), p_strImageFileUrl,
                m_nCategory, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.CreateZzalbeResult w_result = (Net.CreateZzalbeResult) p_result;
                // The point total returned by the server replaces the local one, and the user
                // record is saved to keep it across sessions.
                m_app.getMe().Points = w_result.Point;
                m_app.getMe().save(CreateZzalbeActivity.this);
                String w_strMessage = getString(R.string.msg_zzalbe_registered);
                // When IsPaidPoint is positive, a points-pending message replaces the standard
                // confirmation.
                if (w_result.IsPaidPoint > 0) {
                    w_strMessage = String.format("포토가 승인되면 포인트가 적립됩니다.", w_result.PaidPoint);
                }
                Toast.makeText(CreateZzalbeActivity.this, w_strMessage, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateZzalbeActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                // Re-enabled so the user can retry; the uploaded URLs are rebuilt from scratch on
                // the next attempt.
                m_btnRegister.setEnabled(true);
            }
        });
    }

    private File createImageFile() {
        File w_fFileForCapturedImage = null;
        // The current millisecond time makes the name unique per capture, in the form
        // captured_<millis>.jpg inside the temp folder.
        String w_strImageFileName = "captured_" + System.currentTimeMillis();
        try {
            m_strImageFileName = Util.getTempFolderPath() + "/" + w_strImageFileName + ".jpg";
            // Only a File object is created here, not a file on disk; null is returned only if
            // building the path throws.
            w_fFileForCapturedImage = new File(m_strImageFileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return w_fFileForCapturedImage;
    }

    /**
     * Discards all rows and rebuilds one per list entry, so calling it after any change to the
     * list keeps the screen in step without duplicates.
     */
    private void showAttachFiles() {
        if (!m_lstImageFileNames.isEmpty()) {
            m_lyImageParent.setVisibility(View.VISIBLE);
            m_llImages.setVisibility(View.VISIBLE);
            m_txtAttach.setText("");
            m_llImages.removeAllViews();
            LayoutInflater w_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final String w_strImageFileName : m_lstImageFileNames) {
                String w_strImageFileTitle = w_strImageFileName.substring(w_strImageFileName.lastIndexOf('/') + 1);
                LinearLayout w_vwImageItem = (LinearLayout) w_inflater.inflate(R.layout.item_zzalbe_image, m_llImages, false);
                ImageView w_iv = (ImageView) w_vwImageItem.findViewById(R.id.iv_image);
                GifImageView w_giv = (GifImageView) w_vwImageItem.findViewById(R.id.giv_image);
                TextView w_txtFileName = (TextView) w_vwImageItem.findViewById(R.id.txt_file_name);
                Button w_btnRemove = (Button) w_vwImageItem.findViewById(R.id.btn_remove_image);
                //이미지아이콘
                if (Util.isGif(w_strImageFileTitle)) {
                    w_iv.setVisibility(View.INVISIBLE);
                    w_giv.setVisibility(View.VISIBLE);
                    // GIF rows use a software layer on API 11 and above before the animated view
                    // is fed the file's full bytes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        w_giv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    try {
                        byte[] w_gifData = FileUtils.readFileToByteArray(new File(w_strImageFileName));
                        boolean w_bSuccess = w_giv.showGifWithData(w_gifData);
                        if (!w_bSuccess) {
                            // A GIF that cannot be shown still gets its row and stays attached;
                            // only a toast reports the problem.
                            Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    w_iv.setVisibility(View.VISIBLE);
                    w_giv.setVisibility(View.INVISIBLE);
                    // Thumbnails are decoded from the file again with the same 1000×1000 limit
                    // each time the list is redrawn.
                    Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strImageFileName, 1000, 1000);
                    w_iv.setImageBitmap(w_bmpGallery);
                }
                //파일이름
                w_txtFileName.setText(w_strImageFileTitle);
                //제거단추
                w_btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler captures this row's path and removes the first equal entry,
                        // then redraws, so with duplicate paths one copy goes per tap.
                        m_lstImageFileNames.remove(w_strImageFileName);
                        showAttachFiles();
                    }
                });
                m_llImages.addView(w_vwImageItem);
            }
        } else {
            // With no attachments, the label shows that nothing is attached and the image row is
            // hidden.
            m_txtAttach.setText("사진첨부: 첨부안함");
            m_llImages.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the entry at the given index; the success callback calls it again with index + 1, so
     * the files go up strictly in list order, one request at a time.
     */
    private void uploadNextImageFile(final int p_nImageFileIndex) {
        String w_strImageFileName = m_lstImageFileNames.get(p_nImageFileIndex);
        try {
            File file = new File(w_strImageFileName);
            // Size is measured in whole KB against 20 × 1024 = 20480 KB. A 25 MB file is 25600 KB,
            // so it stops the chain here with a toast and the button re-enabled.
            long fileSizeInKB = file.length() / 1024;
            long fileSizeLimitInKB = 20 * 1024;
            if (fileSizeInKB >= fileSizeLimitInKB) {
                Toast.makeText(this, "20M 이상 이미지는 업로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                m_btnRegister.setEnabled(true);
                return ;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        boolean w_bStarted = m_app.getNet().uploadFile(this, m_app.getMe().UserId, w_strImageFileName, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UploadFileResult w_result = (Net.UploadFileResult) p_result;
                // The first URL is stored as is and later ones are appended after "###". Two
                // uploads give "url1###url2".
                if (m_strConcatenatedImageFileUrls.isEmpty()) {
                    m_strConcatenatedImageFileUrls = w_result.FileUrl;
                } else {
                    m_strConcatenatedImageFileUrls += "###" + w_result.FileUrl;
                }
                //다음 이미지 파일 올림
                if (p_nImageFileIndex < m_lstImageFileNames.size() - 1) {
                    uploadNextImageFile(p_nImageFileIndex + 1);
                } else {
                    //글을 등록한다.
                    doRegister(m_strConcatenatedImageFileUrls);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateZzalbeActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                m_btnRegister.setEnabled(true);
            }
        });
        // uploadFile reports whether the request started; if it did not, no callback will
        // re-enable the button, so it is done here.
        if (!w_bStarted)
            m_btnRegister.setEnabled(true);
    }
}
