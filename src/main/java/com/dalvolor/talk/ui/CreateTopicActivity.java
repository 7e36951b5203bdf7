/*
 * Lets the user compose a topic post: a phrase is picked through a selection dialog, a category is
 * chosen from a spinner filled by a server call, and up to five images can be attached from the
 * gallery or the camera. Image paths collect in m_lstImageFileNames, which showAttachFiles renders
 * as removable previews and which survives recreation through the saved instance state. On
 * register, the text is validated, then images are uploaded one at a time by uploadNextImageFile,
 * whose success callback moves to the next index and finally calls doRegister with the joined
 * URLs. The register button is disabled while uploading and re-enabled on the failure paths, and
 * the activity finishes with RESULT_OK once the server accepts the topic.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.R;
import com.dalvolor.talk.data.TopicsCategory;
import com.dalvolor.talk.data.UserInfo;
import com.dalvolor.talk.net.Net;
import com.dalvolor.talk.ui.dialog.TokenSelectDialog;
import com.dalvolor.talk.ui.fragment.TopicFragment;
import com.dalvolor.talk.util.Util;
import com.dalvolor.talk.util.gifcacheview.GifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class CreateTopicActivity extends Activity {

    /**
     * Request codes that tell the two onActivityResult branches apart; the values only need to
     * differ.
     */
    static final private int TAKE_PICTURE_CAMERA = 2;
    private static final int SELECT_FROM_GALLERY = 1;

    private MilktalkApplication     m_app;
    /**
     * Category id to preselect in the spinner; defaults to 1 and is overwritten from the
     * "TopicCategory" intent extra in initData.
     */
    private int                     m_nCurrentCateogryID = 1;

    /**
     * Chooses the title text and the 0/1 type flag sent to the server; set from an ordinal in the
     * "TopicType" extra.
     */
    private TopicFragment.TopicType m_topicType;

    private TextView                m_txtTitle;
    private LinearLayout m_llImages;
    private LinearLayout m_lyCamera;
    private LinearLayout m_lyGallery;
    private LinearLayout m_lyTokenSelect;
    private Button                  m_btnRegister;
    private ImageView               m_btnClose;

    private Spinner                 m_spinAreas;

    private TextView                m_txtName;


    private EditText                m_txtContent;

    private TextView               m_txtAttach;

    private TextView m_tvTokenSelect;


    /**
     * Path of the most recently added image; for camera captures it is set before the camera
     * starts, so onActivityResult knows where the photo was written.
     */
    private String                  m_strImageFileName = "";

    /**
     * Local paths of attached images in insertion order; the gallery and camera handlers refuse to
     * add more once it holds five.
     */
    private ArrayList<String>       m_lstImageFileNames = new ArrayList<String>();
    /**
     * Accumulates uploaded URLs; it is reset before each register attempt so a retry after a
     * failure does not carry URLs from the earlier run.
     */
    private String                  m_strConcatenatedImageFileUrls = "";

    private LinearLayout m_lyImageParent;

    /**
     * Categories from the server, index-aligned with the spinner entries so doRegister can map the
     * selected position to an id.
     */
    private ArrayList<TopicsCategory>  m_lstTopicsCategory = new ArrayList<TopicsCategory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_topic);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initData must run first because initUI reads m_app and m_topicType.
        initData();
        initUI();
    }

    // Orientation requests are ignored on API 26.
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // do nothing.
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the image paths are saved; the selected phrase, the category list and upload
        // progress are not kept across recreation.
        outState.putString("ImageFileName",       m_strImageFileName);
        outState.putStringArrayList("ImageFileNames", m_lstImageFileNames);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        m_strImageFileName = savedInstanceState.getString("ImageFileName");
        // The list is replaced by the restored one and showAttachFiles rebuilds the previews,
        // since the recreated views start empty.
        m_lstImageFileNames = savedInstanceState.getStringArrayList("ImageFileNames");
        showAttachFiles();
    }

    private void onCloseButtonClicked()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onGalleryButtonClicked()
    {
        // An equality check is enough for the cap because images are added one at a time, each
        // only after this check.
        if (m_lstImageFileNames.size() == 5) {
            Toast.makeText(CreateTopicActivity.this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
        } else {
            Intent w_i = new Intent();
            w_i.setType("image/*");
            w_i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(w_i, SELECT_FROM_GALLERY);
        }
    }

    private void onCameraButtonClicked()
    {
        if (m_lstImageFileNames.size() == 5) {
            Toast.makeText(CreateTopicActivity.this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
        } else {
            // createImageFile also stores the target path in m_strImageFileName, which the
            // TAKE_PICTURE_CAMERA branch reads after the camera returns.
            File w_fFileForCapturedImage = createImageFile();
            if (w_fFileForCapturedImage == null) {
                Toast.makeText(CreateTopicActivity.this, "캡쳐된 이미지를 보관하기 위한 파일을 창조할수 없습니다.", Toast.LENGTH_LONG).show();
            } else {
                Intent w_iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority is the package name plus ".provider"; FileProvider throws if no
                // provider with that authority is declared. The content URI lets the camera app
                // write to the temp path.
                Uri fromFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", w_fFileForCapturedImage);
                w_iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
                w_iTakePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(w_iTakePicture, TAKE_PICTURE_CAMERA);
            }
        }
    }

    private void onRegisterButtonClicked()
    {
        // The posted text is the phrase chosen in the dialog, which is also what doRegister sends.
        String strContent = m_tvTokenSelect.getText().toString();

        //Check if have special text.
        if(strContent.trim().isEmpty()) {
            Toast.makeText(this, "토크를 선택해주세요.", Toast.LENGTH_LONG).show();
        }else if(Util.checkTopicContent(strContent)){
            Toast.makeText(this, "내용에 특수문자는 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
        }else{
            if(strContent.length() > 100){
                Toast.makeText(this, "내용의 길이는 1~100자 입니다.", Toast.LENGTH_LONG).show();
            }else{
                // Without images the topic is posted at once, with a single space as the image URL
                // field.
                if (m_lstImageFileNames.isEmpty()) {
                    doRegister(" ");
                } else {
                    m_strConcatenatedImageFileUrls = "";
                    // Disabling stops a second tap from starting a parallel upload chain; the
                    // failure paths re-enable it.
                    m_btnRegister.setEnabled(false);
                    uploadNextImageFile(0);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data)
    {
        // Canceled results match neither branch, so the attachment list stays unchanged.
        if(p_nResultCode == Activity.RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY)
        {
            Uri w_uri = p_data.getData();
            // Util.getPath converts the content URI to a file path; null means no local path could
            // be resolved.
            String w_strPath = Util.getPath(CreateTopicActivity.this, w_uri);
            if (w_strPath == null) {
                Toast.makeText(CreateTopicActivity.this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
            } else {
                if (!Util.isGif(w_strPath)) { // gif files are not resized
                    // Non-GIF images are decoded at about 1000x1000 with orientation applied and
                    // swapped for a size-limited copy when one is returned; otherwise the original
                    // path is kept.
                    Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strPath, 1000, 1000);
                    String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
                    if (w_strLimitedImageFilePath != null)
                        w_strPath = w_strLimitedImageFilePath;
                }

                String w_strImageFileTitle = w_strPath.substring(w_strPath.lastIndexOf('/') + 1);
                // The path becomes both the latest image and a new list entry, then the previews
                // are rebuilt.
                m_strImageFileName = w_strPath;
                m_lstImageFileNames.add(m_strImageFileName);

                showAttachFiles();
            }
        }
        else if(p_nResultCode == Activity.RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA)
        {
            // m_strImageFileName still holds the path createImageFile chose before the camera
            // started, kept across recreation by the saved state.
            Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);
            String w_strLimitedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
            if (w_strLimitedImageFilePath != null) {
                String w_strImageFileTitle = w_strLimitedImageFilePath.substring(w_strLimitedImageFilePath.lastIndexOf('/') + 1);
                m_strImageFileName = w_strLimitedImageFilePath;
            } else {
                // Save the bitmap as a new timestamped JPEG in the temp folder.
                String w_strFilePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis());
                try {
                    File w_file = new File(w_strFilePath);
                    w_file.createNewFile();
                    FileOutputStream w_out = new FileOutputStream(w_file);
                    try {
                        // When no size-limited copy was produced, the decoded bitmap is written
                        // out as a JPEG at quality 100 instead.
                        w_bmpGallery.compress(Bitmap.CompressFormat.JPEG, 100, w_out);
                        w_out.flush();
                    } finally {
                        w_out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTopicActivity.this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
                    // Returning here skips adding to the list, so a failed save leaves the
                    // attachments unchanged.
                    return;
                }

                String w_strImageFileTitle = w_strFilePath.substring(w_strFilePath.lastIndexOf('/') + 1);
                m_strImageFileName = w_strFilePath;
            }
            m_lstImageFileNames.add(m_strImageFileName);
            showAttachFiles();
        }
    }

    private void initUI()
    {
        UserInfo w_me = m_app.getMe();

        m_txtTitle = findViewById(R.id.title);
        // Title text depends on whether the type is talk or market.
        m_txtTitle.setText(m_topicType == TopicFragment.TopicType.TopicType_Talk ? "토크쓰기" : "장터등록");

        m_txtName = findViewById(R.id.tv_name);
        // Header reads "[<sex><age>세]<motto>"; for example Sex 0, Age 25, Motto "hi" gives
        // "[남25세]hi".
        m_txtName.setText(String.format("[%s%d세]%s", w_me.Sex == 0 ? "남":"여", w_me.Age, w_me.Motto));

        m_tvTokenSelect = findViewById(R.id.tv_token_select);
        m_lyTokenSelect = findViewById(R.id.ly_token_select);
        m_lyTokenSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTokenPopup();
            }
        });

        m_txtContent = findViewById(R.id.et_talk);
        m_txtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (v.getId()) {
                    case R.id.et_talk:
                        // While a finger is on the content box, the parent is asked not to
                        // intercept touches so the box can scroll inside a scrolling parent;
                        // ACTION_UP releases that request.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                // Returning false lets the EditText handle the event normally.
                return false;
            }
        });

        m_txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int w_nContentLength = s.length();
                // Only warns with a toast at 100 or more characters; the input itself is not
                // trimmed.
                if (s.length() >= 100) {
                    Toast.makeText(CreateTopicActivity.this, "내용의 길이는 1~100자 입니다.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_txtAttach = findViewById(R.id.tv_attach);
        m_lyCamera = findViewById(R.id.ly_camera);
        m_lyGallery = findViewById(R.id.ly_gallery);

        m_llImages = findViewById(R.id.ll_images);
        m_lyImageParent = findViewById(R.id.ly_images_parent);

        m_btnRegister = findViewById(R.id.bt_send);
        m_btnClose = findViewById(R.id.close);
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

        m_spinAreas = (Spinner)findViewById(R.id.sp_category);

        // Categories load asynchronously; until onSuccess runs the spinner has no adapter, its
        // selected position is invalid, and doRegister refuses to post.
        m_app.getNet().getTopicsCategoryList(this, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TopicsCategoryList w_result = (Net.TopicsCategoryList)p_result;

                for(TopicsCategory w_roomInfo : w_result.Categories)
                {
                    // Each success appends to m_lstTopicsCategory, and spinner positions follow
                    // this list.
                    m_lstTopicsCategory.add(w_roomInfo);
                }

                ArrayList<String> w_lstAreaNames = new ArrayList<String>();
                int selectedIdx = 0;
                int i = 0;
                // Finds the position of the preselected id, falling back to index 0 when none
                // matches; for ids [3, 1, 7] and current id 1, selectedIdx becomes 1.
                for(TopicsCategory w_roomInfo : m_lstTopicsCategory)
                {
                    if(w_roomInfo.id == m_nCurrentCateogryID)
                        selectedIdx = i;
                    w_lstAreaNames.add(w_roomInfo.name);
                    ++i;
                }
                ArrayAdapter<String> w_adapterAreas = new ArrayAdapter<String>(CreateTopicActivity.this, R.layout.item_profile_spinner, w_lstAreaNames);
                w_adapterAreas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_spinAreas.setAdapter(w_adapterAreas);
                m_spinAreas.setSelection(selectedIdx);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateTopicActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initData()
    {
        // The application object supplies the network client, database manager and current user
        // used throughout.
        m_app = (MilktalkApplication)getApplicationContext();

        if (getIntent() != null) {
            // The extra is an ordinal into TopicType.values(); the default 0 selects the first
            // constant.
            m_topicType = TopicFragment.TopicType.values()[getIntent().getIntExtra("TopicType", 0)];
            m_nCurrentCateogryID = getIntent().getIntExtra("TopicCategory", 1);
        }

        m_strImageFileName = "";
    }

    private void showTokenPopup()
    {
        ArrayList<String> arTopicDefault = m_app.getDbManager().getMottos();
        String[] arDefault;
        if (m_app.getMe().Sex == 0) {
            arDefault = getResources().getStringArray(R.array.topic_man_default);
        } else {
            arDefault = getResources().getStringArray(R.array.topic_woman_default);
        }
        // The list from getMottos is cleared and refilled from the sex-specific resource array, so
        // the dialog shows only those phrases.
        arTopicDefault.clear();
        for (int i = 0; i < arDefault.length; i++) {
            arTopicDefault.add(arDefault[i]);
        }
        TokenSelectDialog dlg = new TokenSelectDialog(this, new TokenSelectDialog.TokenSelectDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDone(String token) {
                // The chosen phrase is what onRegisterButtonClicked validates and doRegister
                // sends.
                m_tvTokenSelect.setText(token);
            }
        });


        dlg.setListData(arTopicDefault);

        dlg.show();
    }

    private void doRegister(String p_strImageFileUrl)
    {
        int w_nPosition = m_spinAreas.getSelectedItemPosition();
        // The position must index m_lstTopicsCategory; the button is re-enabled because the upload
        // path may have disabled it.
        if (w_nPosition < 0 || w_nPosition >= m_lstTopicsCategory.size()) {
            Toast.makeText(this, "카테고리를 선택해주세요.", Toast.LENGTH_LONG).show();
            m_btnRegister.setEnabled(true);
            return;
        }
        int category_id = m_lstTopicsCategory.get(w_nPosition).id;
        String content = m_tvTokenSelect.getText().toString();

        // The type flag is 0 for talk and 1 otherwise; the image field is either a single space or
        // the "###"-joined upload URLs.
        m_app.getNet().createTopic(this, m_app.getMe().UserId, content, p_strImageFileUrl, m_topicType == TopicFragment.TopicType.TopicType_Talk ? 0 : 1, category_id, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.CreateTopicResult w_result = (Net.CreateTopicResult)p_result;
                // The server returns the user's new point total, which is stored and saved locally
                // before closing.
                m_app.getMe().Points = w_result.Point;
                m_app.getMe().save(CreateTopicActivity.this);

                String w_strMessage = getString(m_topicType == TopicFragment.TopicType.TopicType_Talk ? R.string.msg_talk_registered : R.string.msg_market_registered);
                // A positive PaidPoint replaces the standard message with one naming the points
                // awarded.
                if (w_result.PaidPoint > 0) {
                    w_strMessage = String.format("금일 첫 토크를 등록하여 %d포인트를 지급받았습니다.", w_result.PaidPoint);
                }

                Toast.makeText(CreateTopicActivity.this, w_strMessage, Toast.LENGTH_LONG).show();

                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateTopicActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                m_btnRegister.setEnabled(true);
            }
        });
    }

    private File createImageFile()
    {
        File w_fFileForCapturedImage = null;

        // The current time in milliseconds keeps names distinct between captures.
        String w_strImageFileName = "captured_" + System.currentTimeMillis();
        try {
            // Also sets m_strImageFileName as a side effect; only a File object is built here.
            m_strImageFileName = Util.getTempFolderPath() + "/" + w_strImageFileName + ".jpg";
            w_fFileForCapturedImage = new File(m_strImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return w_fFileForCapturedImage;
    }

    private void showAttachFiles()
    {
        if(!m_lstImageFileNames.isEmpty())
        {
            m_lyImageParent.setVisibility(View.VISIBLE);
            m_llImages.setVisibility(View.VISIBLE);
            m_txtAttach.setText("");

            // Rows are rebuilt from scratch on every call, so adding and removing only change the
            // list and then call this.
            m_llImages.removeAllViews();
            LayoutInflater w_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(final String w_strImageFileName : m_lstImageFileNames)
            {
                // The title is the part after the last '/', e.g. "/tmp/a/b.jpg" gives "b.jpg"; it
                // drives GIF detection and the label.
                final String w_strImageFileTitle = w_strImageFileName.substring(w_strImageFileName.lastIndexOf('/') + 1);
                LinearLayout w_vwImageItem = (LinearLayout)w_inflater.inflate(R.layout.item_zzalbe_image, m_llImages, false);
                final ImageView w_iv = (ImageView)w_vwImageItem.findViewById(R.id.iv_image);
                final GifImageView w_giv = (GifImageView)w_vwImageItem.findViewById(R.id.giv_image);
                TextView w_txtFileName = (TextView)w_vwImageItem.findViewById(R.id.txt_file_name);
                Button w_btnRemove = (Button) w_vwImageItem.findViewById(R.id.btn_remove_image);

                if(Util.isGif(w_strImageFileTitle))
                {
                    w_iv.setVisibility(View.INVISIBLE);
                    w_giv.setVisibility(View.VISIBLE);
                    // GIFs use a software layer and are read fully into memory for
                    // showGifWithData; a failed display shows a toast, but the row is still added.
                    if (Build.VERSION.SDK_INT >= 11)
                        w_giv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    try
                    {
                        byte[] w_gifData = FileUtils.readFileToByteArray(new File(w_strImageFileName));
                        boolean w_bSuccess = w_giv.showGifWithData(w_gifData);
                        if (!w_bSuccess)
                            Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    w_iv.setVisibility(View.VISIBLE);
                    w_giv.setVisibility(View.INVISIBLE);

                    // Non-GIF previews are decoded again with the same orientation-aware loader.
                    Bitmap w_bmpGallery = Util.loadOrientationAdjustedBitmap(w_strImageFileName, 1000, 1000);
                    w_iv.setImageBitmap(w_bmpGallery);
                }

                w_txtFileName.setText(w_strImageFileTitle);
                w_btnRemove.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Removal is by value, so the first equal path is removed; a path attached
                        // twice needs two taps.
                        m_lstImageFileNames.remove(w_strImageFileName);
                        showAttachFiles();
                    }
                });

                m_llImages.addView(w_vwImageItem);
            }
        }
        else
        {
            // With no attachments the label shows the none-attached text and the image row is
            // hidden.
            m_txtAttach.setText("사진첨부: 첨부안함");
            m_llImages.setVisibility(View.GONE);
        }
    }

    private void uploadNextImageFile(final int p_nImageFileIndex)
    {
        // The index is valid here: the chain starts at 0 only on a non-empty list and advances
        // only while index + 1 is below the size.
        String w_strImageFileName = m_lstImageFileNames.get(p_nImageFileIndex);

        try {
            File file = new File(w_strImageFileName);
            // Length in bytes divided by 1024 gives kilobytes, and 20480 KB is 20 MB; 21,000,000
            // bytes gives 20507 and is rejected. Rejection ends the whole chain.
            if ((file.length() / 1024) >= 20480L) {
                Toast.makeText(this, "20M 이상 이미지는 업로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                m_btnRegister.setEnabled(true);
                return ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean w_bStarted = m_app.getNet().uploadFile(this, m_app.getMe().UserId, w_strImageFileName, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UploadFileResult w_result = (Net.UploadFileResult)p_result;

                // URLs are joined with "###"; uploads returning a and then b give "a###b".
                if(m_strConcatenatedImageFileUrls.isEmpty())
                    m_strConcatenatedImageFileUrls = w_result.FileUrl;
                else
                    m_strConcatenatedImageFileUrls = m_strConcatenatedImageFileUrls + "###" + w_result.FileUrl;

                // After the last index the joined string goes to doRegister; otherwise the next
                // file starts from this callback, so uploads never overlap.
                if(p_nImageFileIndex < m_lstImageFileNames.size() - 1)
                {
                    uploadNextImageFile(p_nImageFileIndex + 1);
                } else {
                    doRegister(m_strConcatenatedImageFileUrls);
                }

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateTopicActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                m_btnRegister.setEnabled(true);
            }
        });
        // A false return means the upload did not start, so the button is re-enabled here.
        if (!w_bStarted)
            m_btnRegister.setEnabled(true);
    }
}
