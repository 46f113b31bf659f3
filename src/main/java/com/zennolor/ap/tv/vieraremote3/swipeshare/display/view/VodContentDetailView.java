/*
 * Panel that shows one VOD item: show fills the thumbnail, title, kind, view count, age and
 * description from a VodContentItem, and the user can then send the item, go back or ask for the
 * full description. Every user action leaves through DetailListener. Sending calls onSendRequested
 * and then onClosed. The more button calls onMoreDetailRequested and waits for the owner to answer
 * through setDetail. The shown flag gates show, the back key and both buttons, and requestedItem
 * ties an answer to the item it was asked for.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.display.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.swipeshare.model.VodContentItem;

import android.support.v4.content.ContextCompat;

import app.kind.MediaKind;
import app.monitor.AppLifecycleTracker;
import app.monitor.ImagePreloader;
import app.monitor.TvConnectionWatcher;

/**
 * ・動画詳細View(コンテンツの詳細を表示して、送信を行う)
 */
public class VodContentDetailView extends FrameLayout {
    /**
     * Receiver of close, send and more-detail events; while it is null, as after release, those
     * events are dropped.
     */
    DetailListener listener;
    private Context context;
    private ImageView thumbnailImage; // サムネイル画像
    private TextView titleText,kindText; // 動画タイトルView, 種別
    private ImageView titleImage; // 動画タイトル画像
    private TextView descriptionText, moreButton; // 説明, もっと見るボタン
    private ScrollView scrollView; // スクロール位置を先頭に戻すため

    private VodContentItem contentItem = null;
    /**
     * True from show until hide; show does nothing while it is set, and the back key and the send
     * and back buttons act only while it is set.
     */
    private boolean shown = false;
    private String sourceId = null; // 補完データ要求用ID
    private ProgressBar progressBar; // 補完データ取得中のインジケータ
    /**
     * Compared by reference with contentItem in setDetail, so a reply counts only for the very
     * object that was current when the request went out.
     */
    private VodContentItem requestedItem = null; // 補完データを要求した項目

    public VodContentDetailView(Context context) {
        this(context, null);
    }

    public VodContentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_vod_content_detail, this, true);

        // Acts only on ACTION_UP of the back key while shown, and returns false otherwise so the
        // key goes on to other handlers. Key events reach this listener only while the view holds
        // focus, which is why show calls requestFocus.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (shown) {
                        hide();
                        return true;
                    }
                }
                return false;
            }
        });
        setFocusableInTouchMode(true); // タッチモードでもフォーカスを受け取れるようにする

        // Must come after the inflate call, since every lookup in it searches the children that
        // inflate has just added.
        getWidgetInstance();

        // 進捗バー
        progressBar = findViewById(R.id.get_detail_progress);

    }

    private void getWidgetInstance(){
        thumbnailImage = findViewById(R.id.vod_detail_image);
        titleText = findViewById(R.id.vod_detail_title_text);
        titleImage = findViewById(R.id.vod_detail_title_image);
        kindText = findViewById(R.id.vod_detail_kind);
        descriptionText = findViewById(R.id.vod_detail_description);
        moreButton = findViewById(R.id.vod_detail_more);

        moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // もっと見る を選択
                // 補完が必要な情報があるかチェック
                if (contentItem == null || sourceId == null || contentItem.isExpired()) {
                    showErrorDialog();
                } else {
                    // Disabled so repeated taps cannot send duplicate requests; setDetail
                    // re-enables it on failure and hides it on success.
                    moreButton.setEnabled(false);
                    requestedItem = contentItem;
                    // インジケータ表示
                    showProgress();
                    // The owner gets the item's kind id, the sourceId passed to show, and the
                    // item's detail id and expiry time, and answers by calling setDetail.
                    requestMoreDetail(
                            contentItem.getKindId(),
                            sourceId,
                            contentItem.getDescriptionDetailId(),
                            contentItem.getDescriptionExpireTime());
                }
            }
        });

        findViewById(R.id.vod_detail_send_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (shown) {
                    // The send event goes out before hide, so the listener sees onSendRequested
                    // before onClosed.
                    sendProductInfo(contentItem);
                    hide();
                }
            }
        });

        findViewById(R.id.vod_detail_back_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (shown) {
                    hide();
                }
            }
        });

        scrollView = findViewById(R.id.detail_scroll);
    }

    /**
     * Clearing shown makes setDetail ignore a late reply, and the progress indicator is hidden as
     * well. onClosed fires on every call, even when the panel is already hidden.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        shown = false;
        hideProgress();
        if (listener != null) {
            listener.onClosed(this);
        }
    }

    /**
     * After this, context is null, so show, the dialogs and the more button must not be used
     * again.
     */
    public void release() {
        thumbnailImage.setImageDrawable(null);
        context = null;
        listener = null;
    }

    /**
     * Ignored while already shown, so the caller must hide before showing another item.
     */
    public void show(VodContentItem contentItem, String kindName, String sourceId) {
        if (shown) {
            return;
        }
        shown = true;
        setVisibility(VISIBLE);
        requestFocus();
        this.sourceId = sourceId;
        this.contentItem = contentItem;

        // 動画サムネイル
        String kindId = contentItem.getKindId();
        // The ABEMATV kind puts a black background behind its placeholder and loads by service id
        // through TvConnectionWatcher. Every other kind loads its thumbnail URL through
        // AppLifecycleTracker. In both branches the tag is set to that key before loading starts.
        if (MediaKind.ABEMATV.matches(kindId)) {
            // ABEMATV
            thumbnailImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            thumbnailImage.setImageResource(R.drawable.no_thumbnail_abematv);
            thumbnailImage.setTag(contentItem.getServiceId());
            TvConnectionWatcher.getInstance().loadThumbnail(contentItem, -1, thumbnailImage);
        } else {
            thumbnailImage.setImageResource(R.drawable.no_thumbnail);
            thumbnailImage.setTag(contentItem.getThumbnailUrl());
            AppLifecycleTracker.getInstance().loadImage(contentItem.getThumbnailUrl(), thumbnailImage);
        }

        requestLayout();

        // タイトル
        if (MediaKind.ABEMATV.matches(kindId)) {
            titleText.setVisibility(GONE);
            // The title here is the channel icon instead of text, and the old drawable is cleared
            // first so the previous item's icon is not left in place.
            titleImage.setImageDrawable(null);
            titleImage.setVisibility(VISIBLE);

            titleImage.setTag(contentItem.getChannelIconUrl());
            ImagePreloader.getInstance().loadImage(contentItem.getChannelIconUrl(), -1, titleImage);
        } else {
            titleText.setVisibility(VISIBLE);
            titleImage.setVisibility(GONE);
            titleText.setText(contentItem.getTitle());
        }
        // 種別
        setTextOrHide(kindText, kindName);

        // Count 閲覧回数,経過時間(YOUTUBE時)
        View stackTimeInfo = findViewById(R.id.vod_detail_count_info);
        // Only the YOUTUBE kind shows the count row. An empty or null view-count text hides the
        // whole row, while the age line is set or hidden on its own.
        if (MediaKind.YOUTUBE.matches(kindId)) {

            String viewCountText = contentItem.getViewCountText(context);
            if (viewCountText != null && viewCountText.length() > 0) {
                setTextOrHide(findViewById(R.id.view_count),contentItem.getViewCountText(context));
                stackTimeInfo.setVisibility(VISIBLE);
            } else {
                stackTimeInfo.setVisibility(GONE);
            }

            // getTimeAgoText returns an empty string for an item without a date, so the age line
            // is hidden then.
            setTextOrHide(findViewById(R.id.date_from),contentItem.getTimeAgoText(context));
        } else {
            // 他サービス　は非表示
            stackTimeInfo.setVisibility(GONE);
        }

        // 説明  DescriptionDetailFlag が TRUE の場合は折りたたまれている。
        if(contentItem.isDescriptionDetailFlag()) {
            // A folded description gets an ellipsis appended, and the more button is re-enabled
            // and relabelled because an earlier request may have left it disabled.
            setTextOrHide(descriptionText, contentItem.getDescription() + "\u2026");
            moreButton.setEnabled(true);
            moreButton.setText(context.getString(R.string.simple_mode_get_more_detail_button_name));
            moreButton.setVisibility(VISIBLE);
        } else {
            setTextOrHide(descriptionText, contentItem.getDescription());
            moreButton.setVisibility(GONE);
        }

        // スクロールを頭に戻す
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Null or empty hides the view without clearing it, so the old text stays in place but is not
     * shown.
     */
    private void setTextOrHide(TextView textView, String value) {
        if (value != null && value.length() > 0) {
            textView.setText(value);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    private void showProgress(){
        progressBar.setVisibility(VISIBLE);
    }

    private void hideProgress(){
        progressBar.setVisibility(GONE);
    }

    /**
     * Null means the request failed: the button is re-enabled for a retry and an error is shown.
     * A reply that comes after its item was closed is dropped.
     */
    public void setDetail(String description) {
        // The reference check also drops a reply meant for an earlier item once another item is
        // being shown.
        if (!shown || requestedItem != contentItem) {
            return;
        }
        hideProgress();
        // On success the full text replaces the folded description and the more button goes away
        // for the rest of this showing.
        if(description != null) {
            // 取得成功
            setTextOrHide(descriptionText,description);
            moreButton.setVisibility(GONE);

        }else{
            moreButton.setEnabled(true);
            showErrorDialog();
        }
    }

    private void showErrorDialog(){
        // 取得失敗 AlertDialog表示
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialog = View.inflate(context, R.layout.dialog_vod_detail_error, null);
        builder.setView(dialog);
        // The OK button has no handler, so tapping it only closes the dialog.
        builder.setPositiveButton(context.getString(R.string.sc_ok), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 動画詳細情報送信要求(DetailListenerから親に通知)
     */
    private void sendProductInfo(VodContentItem contentItem) {
        if (listener != null) {
            // The payload is the item's product query, e.g. productId p1 and appArg a2 give
            // product_id=p1&app_arg=a2.
            listener.onSendRequested(contentItem.getProductQuery());
        }
    }

    /*
       * 補完データ要求(DetailListenerから親に通知)
       */
    private void requestMoreDetail(String mediaKindId, String sourceId,String descriptionDetailId, String descriptionExpireTime) {
        if (listener != null) {
            listener.onMoreDetailRequested(mediaKindId,sourceId,descriptionDetailId, descriptionExpireTime);
        }
    }

    public void setCallback(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner of the panel; each onMoreDetailRequested is to be answered with
     * setDetail, passing null on failure.
     */
    public interface DetailListener {
        // Viewを閉じる
        void onClosed(VodContentDetailView videoDetailView);

        // 詳細内容を送信
        void onSendRequested(String productQuery);

        // コンテンツの詳細(説明)を取得
        void onMoreDetailRequested(String mediaKindId,String sourceId,String descriptionDetailId, String descriptionDetailExpireDate);
    }
}
