/*
 * Holds the data for one discount offer: a tag, start and end times, an int type code and a list
 * of priced entries, each with a title, preview link, price text, colour values and a language
 * tag. Both classes are plain public-field holders whose toString methods join decoded label
 * strings with the field values, and the outer toString prints the entry list through each entry's
 * own toString.
 */
package com.torsavia.slideshow.tools;

import androidx.annotation.Keep;

import java.util.List;

import strings.StringDecoder;

@Keep
public class GPDiscountInfo {
    /**
     * Two int codes, 0 and 1, in the same int form as discountType.
     */
    public static final int DISCOUNT_YEAR = 0;
    public static final int DISCOUNT_MOUTH = 1;

    public String discountTag;

    public String startTime;

    public String endTime;

    public int discountType;

    public List<PriceInfo> discountInfos;

    @Keep
    public static class PriceInfo {
        public String title;

        public String previewUrl;

        public String discountPriceInfo;

        public String useColor;

        public String useTextColor;

        public String leaveColor;

        public String leaveTextColor;

        public String languageTag;

        @Override
        public String toString() {
            // Each text field is followed by a single quote and the result ends with '}'; a null
            // field prints as "null".
            return StringDecoder.decode("", "") + title + '\'' +
                    StringDecoder.decode("", "") + previewUrl + '\'' +
                    StringDecoder.decode("", "") + discountPriceInfo + '\'' +
                    StringDecoder.decode("", "") + useColor + '\'' +
                    StringDecoder.decode("", "") + useTextColor + '\'' +
                    StringDecoder.decode("", "") + leaveColor + '\'' +
                    StringDecoder.decode("", "") + leaveTextColor + '\'' +
                    StringDecoder.decode("", "") + languageTag + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // discountType and discountInfos get no closing quote; the list prints through
        // List.toString, which calls PriceInfo.toString per entry.
        return StringDecoder.decode("", "") + discountTag + '\'' +
                StringDecoder.decode("", "") + startTime + '\'' +
                StringDecoder.decode("", "") + endTime + '\'' +
                StringDecoder.decode("", "") + discountType +
                StringDecoder.decode("", "") + discountInfos +
                '}';
    }
}
