/*
 * Model of one VOD entry built from text fields, with helpers that turn its data into display
 * text. These give a rounded time-ago string, a view count that switches to ten-thousand and
 * hundred-million units under the Japan locale, and the product query. The date is read and
 * written as yyyy-MM-dd'T'HH:mm:ss text in the device's default time zone, both when the item is
 * built and when it passes through a Parcel, so only whole seconds survive. isExpired checks the
 * description expiry time against the current GMT time. isEmpty and isOnlyKindIdSet test the
 * fields against their defaults of empty text, -1 and false.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ・VODコンテンツ1件のModel
 */
public class VodContentItem implements Parcelable{
    private static final String TAG = VodContentItem.class.getSimpleName();

    private String kindId = ""; // VOD mediaKindId(String): 種別ID
    private String title = "";
    private String thumbnailUrl = "";
    private String productId = "";
    private String appArg = "";

    /**
     * Null when the source text is missing, empty or does not parse; getTimeAgoText then returns
     * an empty string.
     */
    private Date date = null;
    private String viewCount = ""; // 閲覧回数
    private String description = "";
    private String group = "";
    /**
     * -1 marks an unset genre code or duration, and isEmpty checks for it.
     */
    private int genreCode = -1;
    private int duration = -1;
    private String serviceName = "";
    private String serviceId = "";
    private String majorChannel = "";
    /**
     * True means the description is folded and more text can be requested through
     * descriptionDetailId.
     */
    private boolean descriptionDetailFlag = false;
    private String descriptionDetailId = "";
    private String descriptionExpireTime = ""; // 説明補完データの有効期限
    private String channelIconUrl = "";


    /**
     * コンストラクタ
     *
     * @param mediaKindId
     *            VOD mediaKindId(String): 種別ID
     * @param title
     *            VOD Title(String): 動画名
     * @param thumbnail1
     *            VOD thumbnail1(String): サムネイル
     * @param productID
     *            VOD productID(String)
     * @param appArg
     *            VOD appArg(String)
     * @param date
     *            動画配信日時
     */
    public VodContentItem(String mediaKindId, String title, String thumbnail1, String productID,
                          String appArg, String date, String viewCount, String description, String group,
                          int genreCode, int duration, String serviceName, String serviceId,
                          String majorChannel, String descriptionDetailFlag, String descriptionDetailId,
                          String descriptionExpireTime, String channelIconUrl) {
        // String arguments are stored as given, so nulls stay null; only the date is parsed and
        // the detail flag converted.
        this.kindId = mediaKindId;
        this.title = title;
        this.thumbnailUrl = thumbnail1;
        this.productId = productID;
        this.appArg = appArg;
        this.date = parseDate(date);
        this.viewCount = viewCount;
        this.description = description;
        this.group = group;
        this.genreCode = genreCode;
        this.duration = duration;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        this.majorChannel = majorChannel;

        this.descriptionDetailFlag = false;
        // Only the exact text "1" sets the flag; null, "0" or anything else leaves it false.
        if (descriptionDetailFlag != null && descriptionDetailFlag.equals("1")) {
            this.descriptionDetailFlag = true;
        }

        this.descriptionDetailId = descriptionDetailId;
        this.descriptionExpireTime = descriptionExpireTime;
        this.channelIconUrl = channelIconUrl;
    }

    public VodContentItem() {
    }


    /**
     * Reads the fields in the same order writeToParcel writes them. The date comes back through
     * parseDate, so the empty text written for a null date becomes null again.
     */
    protected VodContentItem(Parcel in) {
        kindId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        productId = in.readString();
        appArg = in.readString();
        date = parseDate(in.readString());
        viewCount = in.readString();
        description = in.readString();
        group = in.readString();
        genreCode = in.readInt();
        duration = in.readInt();
        serviceName = in.readString();
        serviceId = in.readString();
        majorChannel = in.readString();
        descriptionDetailFlag = in.readInt() == 1;
        descriptionDetailId = in.readString();
        descriptionExpireTime = in.readString();
        channelIconUrl = in.readString();
    }

    /**
     * Parcel格納用に日時を文字列へ変換(null の場合は空文字)
     */
    private String formatDate(Date date){
        if(date == null){
            return "";
        }
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return fmt.format(date);
    }

    private Date parseDate(String text){
        if(text == null || text.isEmpty()){
            return null;
        }
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date result = null;
        try {
            // A parse failure is only logged and yields null, the same as empty input.
            result = fmt.parse(text);
        } catch (ParseException e) {
            Log.d(TAG, "convertStringtoDate: ParseException\n", e);
        }
        return result;
    }

    public String getChannelIconUrl() {
        return channelIconUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescriptionDetailId() {
        return descriptionDetailId;
    }

    public String getDescriptionExpireTime() {
        return descriptionExpireTime;
    }

    /**
     * 投稿後の経過時間表示
     * @param context 言語リソース取得用
     * @return 「1週間前」のように表示文字列を返す
     */
    public String getTimeAgoText(Context context) {
        if (date == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        final long now = new Date(System.currentTimeMillis()).getTime();
        // diff is the age in milliseconds. Each count below adds half a unit before the integer
        // division, so it rounds to the nearest unit: 90 minutes gives (90 + 30) / 60 = 2 hours.
        long diff = now - date.getTime();
        final long DAY = 24 * 60 * 60 * 1000;
        long hours = (diff + 60 * 60 * 1000 / 2) / (60 * 60 * 1000); // 四捨五入
        // The rounded hour count picks the branch. An age of 23 h 40 min rounds to 24 hours and is
        // shown in days: (23 h 40 min + 12 h) / 24 h = 1 day. A date later than now gives zero or
        // fewer hours and stays in this branch.
        if (hours < 24) {
            result.append(hours);
            result.append(" ");
            result.append((hours == 1) ? context.getResources().getString(
                    R.string.date_unit_hour_ago) : context.getResources()
                    .getString(R.string.date_unit_hours_ago));
        } else {
            long days = (diff + DAY / 2) / DAY; // 四捨五入
            if (days < 7) {
                result.append(days);
                result.append(" ");
                result.append((days == 1) ? context.getResources().getString(
                        R.string.date_unit_day_ago) : context.getResources()
                        .getString(R.string.date_unit_days_ago));
            } else if (days <= 30) {
                // Weeks round down, so 30 days shows as 4 weeks.
                long weeks = days / 7;
                result.append(weeks);
                result.append(" ");
                result.append((weeks == 1) ? context.getResources().getString(
                        R.string.date_unit_week_ago) : context.getResources()
                        .getString(R.string.date_unit_weeks_ago));
            } else if (days <= 365) {
                // Months are 30.5 days rounded down, so 31 days is 1 month and 365 days is 11
                // months.
                long months = (long) (days / 30.5);
                result.append(months);
                result.append(" ");
                result.append((months == 1) ? context.getResources().getString(
                        R.string.date_unit_month_ago) : context.getResources()
                        .getString(R.string.date_unit_months_ago));
            } else {
                // Years are 365.25 days rounded down, so 366 days and 730 days both show as 1
                // year.
                long years = (long) (days / 365.25);
                result.append(years);
                result.append(" ");
                result.append((years == 1) ? context.getResources().getString(
                        R.string.date_unit_year_ago) : context.getResources()
                        .getString(R.string.date_unit_years_ago));
            }
        }

        return result.toString();
    }

    public String getKindId() {
        return kindId;
    }
    /**
     * product_id と app_arg を纏めた文字列
     *
     * @return 　product_id=*&app_arg=*の形の文字列
     */
    public String getProductQuery() {
        return "product_id=" + productId + "&app_arg=" + appArg;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null count gives an empty string. Text that is not a whole number is shown as it is,
     * followed by the plural views unit.
     */
    public String getViewCountText(Context context) {
        if (viewCount == null) {
            return "";
        }

        Locale loc = Locale.getDefault();
        StringBuilder result = new StringBuilder();

        long viewCountNum;
        try {
            viewCountNum = Long.valueOf(viewCount);
        } catch (NumberFormatException e) {
            result.append(viewCount);
            result.append(" ");
            result.append(context.getResources().getString(
                    R.string.time_unit_views));
            return result.toString();
        }

        // Units switch only when the default locale equals Locale.JAPAN and the count is at least
        // 10,000. Every other case prints the plain number, with the singular unit for exactly 1
        // and the plural otherwise.
        if (loc.equals(Locale.JAPAN) && (viewCountNum >= 10000)) {

            int unitString = R.string.time_unit_ten_thousand;

            if (viewCountNum < 1000000) {

                // 1万～99.9万: 万単位で小数第1位まで(以下切り捨て)表示
                // 例)
                // 10,000 → 1万
                // 54,321　→　5.4万
                // 510,000 →　51万
                // 543,210 →　54.3万
                // 999,999 →　99.9万
                long viewCountThousands = viewCountNum / 1000;

                // For 123,456 the thousands count is 123; 123 % 10 is 3, so 123 / 10f = 12.3 is
                // printed.
                if (viewCountThousands % 10 == 0) {
                    result.append(viewCountNum / 10000);

                } else {
                    result.append(
                            (float) viewCountThousands / 10);
                }

            } else if (viewCountNum < 100000000) {

                // 100万～9999万: 万単位で整数表示(以下切り捨て)
                // 例)
                // 1,000,000 → 100万
                // 5,432,100 → 543万
                // 51,000,000 → 5100万
                // 54,321,000 →　5432万
                // 99,999,999 → 9999万

                result.append(viewCountNum / 10000);


            } else {

                // From 100,000,000 up, the hundred-million unit string is used instead.
                unitString = R.string.time_unit_hundred_million;

                // At 10,000,000,000 and above only the whole hundred-millions count is printed,
                // e.g. 12,345,678,901 gives 123.
                if (viewCountNum >= 10000000000L) {
                    // 100億以上: 億単位で整数表示
                    result.append(viewCountNum / 100000000);

                } else {

                    // 1億～99.9億: 億単位で小数第1位まで(以下切り捨て)表示
                    // 例)
                    // 100,000,000 → 1億
                    // 510,000,000 →　5.1億

                    long viewCountTenMillionNum = viewCountNum / 10000000;

                    // Same rule one unit higher: 234,567,890 gives 23 ten-millions, which is not a
                    // multiple of 10, so 2.3 is printed.
                    if (viewCountTenMillionNum % 10 == 0) {
                        result.append(viewCountNum / 100000000);

                    } else {
                        result.append(
                                (float) viewCountTenMillionNum / 10);
                    }
                }
            }

            result.append(" ");
            result.append(context.getResources().getString(unitString));

        } else {

            result.append(viewCountNum);
            result.append(" ");
            result.append((viewCountNum == 1) ? context.getResources()
                    .getString(R.string.time_unit_view) : context
                    .getResources().getString(R.string.time_unit_views));
        }

        return result.toString();
    }

    public boolean isDescriptionDetailFlag() {
        return descriptionDetailFlag;
    }

    /**
     * True only when every field still holds its default, as on an item from the no-argument
     * constructor; a null string counts the same as an empty one.
     */
    public boolean isEmpty() {
        return (kindId == null || kindId.isEmpty()) &&
                (title == null || title.isEmpty()) &&
                (thumbnailUrl == null || thumbnailUrl.isEmpty()) &&
                (productId == null || productId.isEmpty()) &&
                (appArg == null || appArg.isEmpty()) &&
                (date == null) &&
                (viewCount == null || viewCount.isEmpty()) &&
                (description == null || description.isEmpty()) &&
                (group == null || group.isEmpty()) &&
                (genreCode == -1) &&
                (duration == -1) &&
                (serviceName == null || serviceName.isEmpty()) &&
                (serviceId == null || serviceId.isEmpty()) &&
                (majorChannel == null || majorChannel.isEmpty()) &&
                (descriptionDetailFlag == false) &&
                (descriptionDetailId == null || descriptionDetailId.isEmpty()) &&
                (descriptionExpireTime == null || descriptionExpireTime.isEmpty()) &&
                (channelIconUrl == null || channelIconUrl.isEmpty());
    }

    /**
     * Both strings are fixed-width digits running from year down to second, so string order
     * matches time order as long as descriptionExpireTime uses the same yyyyMMddHHmmss GMT form.
     * The item is expired only when now is strictly later, so equal strings still count as valid.
     */
    public boolean isExpired() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        // 現在時刻をGMTで文字列化して有効期限と比較する
        String nowTime = sdf.format(new Date());

        boolean checkExpire = nowTime.compareTo(descriptionExpireTime) > 0;

        return checkExpire;
    }

    /**
     * Like isEmpty but requires a non-empty kindId. group is not checked, so an item with only
     * kindId and group set still passes.
     */
    public boolean isOnlyKindIdSet(){
        return (kindId != null && !kindId.isEmpty()) &&
                (title == null || title.isEmpty()) &&
                (thumbnailUrl == null || thumbnailUrl.isEmpty()) &&
                (productId == null || productId.isEmpty()) &&
                (appArg == null || appArg.isEmpty()) &&
                (date == null) &&
                (viewCount == null || viewCount.isEmpty()) &&
                (description == null || description.isEmpty()) &&
                (genreCode == -1) &&
                (duration == -1) &&
                (serviceName == null || serviceName.isEmpty()) &&
                (serviceId == null || serviceId.isEmpty()) &&
                (majorChannel == null || majorChannel.isEmpty()) &&
                (descriptionDetailFlag == false) &&
                (descriptionDetailId == null || descriptionDetailId.isEmpty()) &&
                (descriptionExpireTime == null || descriptionExpireTime.isEmpty()) &&
                (channelIconUrl == null || channelIconUrl.isEmpty());
    }

    public static final Creator<VodContentItem> CREATOR = new Creator<VodContentItem>() {
        @Override
        public VodContentItem createFromParcel(Parcel in) {
            return new VodContentItem(in);
        }

        @Override
        public VodContentItem[] newArray(int size) {
            return new VodContentItem[size];
        }
    };

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Null fields print as null, and the date prints through Date.toString.
        return String.format("kindId=%s, title=%s, thumnail1=%s, productID=%s, appArg=%s, date=%s,"+
                        " viewCount=%s, description=%s, group=%s, genreCode=%s, duration=%s, serviceName=%s, serviceId=%s,"+
                        " majorChannel=%s, descriptionDetailFlag=%b,"+
                        " descriptionDetailId=%s, descriptionExpireTime=%s, channelIconUrl=%s",
                kindId,
                title,
                thumbnailUrl,
                productId,
                appArg,
                date,
                viewCount,
                description,
                group,
                genreCode,
                duration,
                serviceName,
                serviceId,
                majorChannel,
                descriptionDetailFlag,
                descriptionDetailId,
                descriptionExpireTime,
                channelIconUrl);
    }

    /**
     * The order must mirror the Parcel constructor; the date goes out as formatDate text and the
     * flag as an int of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kindId);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(productId);
        dest.writeString(appArg);
        dest.writeString(formatDate(date));
        dest.writeString(viewCount);
        dest.writeString(description);
        dest.writeString(group);
        dest.writeInt(genreCode);
        dest.writeInt(duration);
        dest.writeString(serviceName);
        dest.writeString(serviceId);
        dest.writeString(majorChannel);
        dest.writeInt(descriptionDetailFlag ? 1 : 0);
        dest.writeString(descriptionDetailId);
        dest.writeString(descriptionExpireTime);
        dest.writeString(channelIconUrl);
    }

}
