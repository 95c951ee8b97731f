/*
 * Turns a numeric price string into display text with grouping separators, choosing how many
 * decimals to show from the price's size so that smaller prices show more digits. KRW prices use
 * their own coarser scale, and anything that fails to parse is returned unchanged.
 */
package com.ixrotix.coinnow.format;

import java.text.DecimalFormat;

public class PriceFormatter {
    /**
     * Non-KRW tiers run from one decimal at 1000 and above to eight decimals below 0.001, adding
     * one decimal for each tenfold drop. For example, "1234.567" gives "1,234.6", and "0.0523"
     * falls in the 0.01 tier as "0.052300". Negative values fail every test and reach the
     * eight-decimal branch.
     */
    public static String formatPrice(String currency,String price) {
        try {
            if("KRW".equals(currency))
                return formatKrw(price);

            double d = Double.parseDouble(price);
            if(d >= 1000.0) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
                return decimalFormat.format(d);
            }else if(d >= 100.0) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                return decimalFormat.format(d);
            }else if(d >= 10.0) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.000");
                return decimalFormat.format(d);
            }else if(d >= 1.0) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0000");
                return decimalFormat.format(d);
            }else if(d >= 0.1) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00000");
                return decimalFormat.format(d);
            }else if(d >= 0.01) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.000000");
                return decimalFormat.format(d);
            }else if(d >= 0.001) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0000000");
                return decimalFormat.format(d);
            }else{
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00000000");
                return decimalFormat.format(d);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing throws, including for a null price, so the caller gets the input
        // back, possibly null.
        return price;
    }
    /**
     * The tiers test the absolute value, so negatives get as many decimals as positives. Zero
     * returns "0" directly, and "15.5" gives "15.50". A parse failure propagates to the catch in
     * formatPrice.
     */
    private static String formatKrw(String price) {
        double d = Double.parseDouble(price);
        if(d == 0.0)
            return "0";
        String fmtStr = "#,##0";
        if(Math.abs(d) >= 1000.0) {
            fmtStr = "#,##0";
        }else if(Math.abs(d) >= 100.0) {
            fmtStr = "#,##0.0";
        }else if(Math.abs(d) >= 10.0) {
            fmtStr = "#,##0.00";
        }else if(Math.abs(d) >= 1.0) {
            fmtStr = "#,##0.000";
        }else {
            fmtStr = "#,##0.0000";
        }

        DecimalFormat decimalFormat = new DecimalFormat(fmtStr);
        return decimalFormat.format(d);
    }
}
