/*
 * Does decimal arithmetic on numeric strings with BigDecimal for price display, adding a "¥"
 * prefix or a Chinese unit suffix. Empty input usually counts as zero. Several methods catch parse
 * errors and return "" or "0", while div and getCurrencyFormat let them propagate.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.utils.StringUtil;

import java.math.BigDecimal;

public class CurrencyUtil {

    /**
     * Always two decimals, rounded half-up: "12.345" gives "¥12.35" and empty gives "¥0.00";
     * non-numeric text throws NumberFormatException.
     */
    public static String getCurrencyFormat(String price){
        return "¥" + div(price,"1",2);
    }

    /**
     * Keeps the input's own scale without rounding, so "12.5" gives "¥12.5"; unparseable text
     * returns "".
     */
    public static String getCurrencyFormatCn(String price){
        String currency = "";

        try {
            if (StringUtil.isEmpty(price)) {
                price = "0";
            }

            BigDecimal loanAmount = new BigDecimal(price);
            currency = loanAmount.toString();
            currency = "¥" + currency;
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return currency;
    }

    /**
     * Empty input is not defaulted here; it fails to parse and, like any bad value, returns "0".
     */
    public static String multiplyBigDecimal(String unitamount, String qty){
        String currency = "";

        try {
            BigDecimal loanAmount = new BigDecimal(unitamount);
            BigDecimal count = new BigDecimal(qty);
            BigDecimal total = loanAmount.multiply(count);

            currency = total.toString();
        }catch(Exception ex){
            ex.printStackTrace();
            currency = "0";
        }

        return currency;
    }

    /**
     * Empty operands count as 0, and an unparseable operand makes the result "".
     * subtractBigDecimal behaves the same.
     */
    public static String addBigDecimal(String val1, String val2){
        String currency = "";

        if(StringUtil.isEmpty(val1)){val1 = "0";}
        if(StringUtil.isEmpty(val2)){val2 = "0";}

        try {
            BigDecimal loanAmount = new BigDecimal(val1);
            BigDecimal count = new BigDecimal(val2);
            BigDecimal total = loanAmount.add(count);

            currency = total.toString();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return currency;
    }

    public static String subtractBigDecimal(String val1, String val2){
        String currency = "";

        try {
            if(StringUtil.isEmpty(val1)){val1 = "0";}
            if(StringUtil.isEmpty(val2)){val2 = "0";}

            BigDecimal loanAmount = new BigDecimal(val1);
            BigDecimal count = new BigDecimal(val2);
            BigDecimal total = loanAmount.subtract(count);

            currency = total.toString();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return currency;
    }

    /**
     * 两个数字字符串相除，保留 len 位小数，四舍五入
     *
     * @param d1 被除数，空时按 0
     * @param d2 除数，空时按 1
     * @param len 小数位数
     * @return <br>
     */
    public static String div(String d1, String d2, int len) {
        // A zero divisor still throws ArithmeticException, and non-numeric text throws
        // NumberFormatException.
        if(StringUtil.isEmpty(d1)){d1 = "0";}
        if(StringUtil.isEmpty(d2)){d2 = "1";}

        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.divide(b2, len, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Scales by the number of characters before the point. Up to five keeps the value, rounded to
     * two decimals only when it has two or more decimal digits ("123.456" gives "123.46", "123.4"
     * stays). Six to eight become units of 10,000 ("1234567.89" gives "123.46 万"). Nine or more
     * become units of 100,000,000 ("123456789" gives "1.23 亿"). The larger cases drop the fraction
     * before dividing, and a minus sign counts toward the length.
     */
    public static String getScalePrice(String price) {
        String result = "";
        String nprice = price;
        if(price == null || price.equals("")){
            return "";
        }else{
            if (price.contains(".")) {
                int index = price.indexOf(".");
                nprice = price.substring(0, index);
            }
        }

        int len = nprice.length();

        if (len <= 5 && (price.length() - len) > 2) {
            result  = div(price, "1", 2);
        } else if (len > 5 && len < 9) {
            result = div(nprice, "10000",2) + " 万";
        } else if (len >= 9) {
            result = div(nprice, "100000000",2) + " 亿";
        }else{
            result = price;
        }

        return result;
    }
}
