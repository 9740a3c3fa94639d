/*
 * Static helpers that clean scanned text before it is used as a bin, pack ID, serial or SKU. isBin
 * and formatPackId check shape, the serial helpers strip leading zeros and a configured count of
 * trailing serial characters, and the formatSkuEx family cuts a SKU out of a longer barcode using
 * substring rules from WmsConfig. The EditText variants write the result back into the field, and
 * on any exception the SKU variants fall back to StringUtil.formatInput on the text they hold at
 * that moment.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.widget.EditText;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utility {
    /**
     * True only when splitting on '-' gives more than two parts, e.g. "A-01-02" is a bin and
     * "A-01" is not; split drops trailing empty parts, so "A-01--" also fails.
     */
    public static boolean isBin(String binName) {
        if (binName == null || binName.isEmpty()) {
            return false;
        }
        String[] binarr = binName.split("-");
        return binarr.length > 2;
    }
    /**
     * Returns the cleaned ID or an empty string: after trimming one leading dot is removed, and
     * the rest must be ASCII letters and digits no longer than MaxPackIdLength, e.g. " .AB12" with
     * limit 10 gives "AB12".
     */
    public static String formatPackId(String packId,int MaxPackIdLength) {
        try {
            if (StringUtil.isEmpty(packId)) {
                packId = "";
            } else {
                packId = packId.trim();
                if (packId.startsWith(".")) {
                    packId = packId.substring(1);
                }
                String regex = "^[a-zA-Z0-9]+$";
                if (!packId.matches(regex)) {
                    packId = "";
                } else {
                    if (packId.length() > MaxPackIdLength) {
                        packId = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            packId = "";
        }
        return packId;
    }
    public static String formatSkuSn(String skusn) {
        // Trims and removes every leading zero, e.g. " 00123" gives "123" and "000" gives an empty
        // string; null or empty input comes back unchanged.
        return   !StringUtil.isEmpty(skusn)?skusn.trim().replaceFirst("^0*", ""):skusn;
    }
    /**
     * Only when serials are on and ProducedBatchSkuPack is off are the last NumSkuSNLength
     * characters cut off; e.g. "00ABC123456" with length 6 becomes "ABC". A value no longer than
     * that length is kept whole, and blank input gives an empty string.
     */
    public static String getSkuSn(String ScanSkuId) {
        if (StringUtil.isEmpty(ScanSkuId))
            ScanSkuId = "";
        else {
            ScanSkuId = formatSkuSn(ScanSkuId);
            if (WmsConfig.getInstance().getConfig().SkuSnActivated && !WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                ScanSkuId = formatSkuSn(ScanSkuId);
                int numSkuSNLength = WmsConfig.getInstance().getConfig().NumSkuSNLength;
                int subLength = ScanSkuId.length() - numSkuSNLength;
                if (subLength > 0)
                    ScanSkuId = ScanSkuId.substring(0, subLength);
            }
        }
        return ScanSkuId;
    }
    public static String formatSkuEx(String skusn) {
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> _SkuSubstringSetting = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (_SkuSubstringSetting != null && _SkuSubstringSetting.size() > 0) {
                String newSkusn = skusn;
                // The first enabled rule that matches by trimmed length or by case-insensitive
                // prefix ends the loop whether or not its cut fits; positions are 1-based, so
                // start 3 and length 4 on "AB12345678" give "1234".
                for (WMSSettingModel.SkuSubstringSettingBean setting : _SkuSubstringSetting) {
                    if (!setting.enabled)
                        continue;
                    if ((setting.sku_len != null && skusn.trim().length() == setting.sku_len)
                            || (setting.sku_first != null && skusn.trim().toUpperCase().indexOf(setting.sku_first.toUpperCase()) == 0)) {
                        if (setting.start_position + setting.sub_len - 1 <= skusn.trim().length()) {
                            newSkusn = skusn.substring(setting.start_position - 1, setting.start_position - 1 + setting.sub_len);
                            break;
                        }
                        break;
                    }
                }
                skusn = StringUtil.formatInput(newSkusn);
            } else {
                skusn = StringUtil.formatInput(skusn);
            }
        }catch (Exception e){
            skusn = StringUtil.formatInput(skusn);
        }
        return skusn;
    }
    public static String formatSkuEx(EditText etSkusn) {
        String newSku = etSkusn.getText().toString().trim();
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> _SkuSubstringSetting = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (_SkuSubstringSetting != null && _SkuSubstringSetting.size() > 0) {
                // Unlike the String version, this ignores the enabled flag, and a rule applies
                // only if every condition it sets holds: the exact length when sku_len is above 0
                // and the prefix when sku_first is not blank.
                for (WMSSettingModel.SkuSubstringSettingBean setting : _SkuSubstringSetting) {
                    if (setting.sku_len != null && setting.sku_len > 0) {
                        int curLen = newSku.trim().length();
                        if (curLen != setting.sku_len)
                            continue;
                    }
                    if (setting.sku_first != null && setting.sku_first.trim().length() > 0) {
                        // The prefix is uppercased but the scanned text is not, so only uppercase
                        // input matches, e.g. sku_first "ab" matches "AB99001" but not "ab99001".
                        if (!newSku.trim().startsWith(setting.sku_first.trim().toUpperCase()))
                            continue;
                    }
                    // A missing or non-positive sub_len keeps everything from start_position on,
                    // e.g. start 3 on "AB99001" gives "99001"; an out-of-range cut throws and the
                    // catch keeps the trimmed text.
                    if (setting.sub_len != null && setting.sub_len > 0) {
                        newSku = newSku.substring(setting.start_position - 1, setting.start_position - 1 + setting.sub_len);
                    } else {
                        newSku = newSku.substring(setting.start_position - 1);
                    }
                    break;
                }
                newSku = StringUtil.formatInput(newSku);
            } else {
                newSku = StringUtil.formatInput(newSku);
            }
        }catch (Exception e){
            newSku = StringUtil.formatInput(newSku);
        }
        // The field is overwritten with the result even when no rule matched.
        etSkusn.setText(newSku);
        return newSku;
    }
    public static String formatSkuEx(EditText etSkusn, BaseActivity activity) {
        String newSkusn = etSkusn.getText().toString().trim();
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> _SkuSubstringSetting = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (_SkuSubstringSetting != null && _SkuSubstringSetting.size() > 0) {
                for (WMSSettingModel.SkuSubstringSettingBean setting : _SkuSubstringSetting) {
                    if (!setting.enabled)
                        continue;
                    if ((setting.sku_len != null && newSkusn.trim().length() == setting.sku_len)
                            || (setting.sku_first != null && newSkusn.trim().toUpperCase().indexOf(setting.sku_first.toUpperCase()) == 0)) {
                        if (setting.start_position + setting.sub_len - 1 <= newSkusn.trim().length()) {
                            newSkusn = newSkusn.substring(setting.start_position - 1, setting.start_position - 1 + setting.sub_len);
                            break;
                        }
                        break;
                    }
                }
                newSkusn = StringUtil.formatInput(newSkusn);
            } else {
                newSkusn = StringUtil.formatInput(newSkusn);
            }
        }catch (Exception e){
            newSkusn = StringUtil.formatInput(newSkusn);
        }
        // Strip the trailing serial-number digits to get the SKU part
        if (activity._SkuSnActivated ) {
            // Serial mode here follows the activity's own flag and length rather than WmsConfig,
            // and ProducedBatchSkuPack is not checked.
            newSkusn = formatSkuSn(newSkusn);
            int numSkuSNLength = activity._NumSkuSNLength;
            int subLength = newSkusn.length() - numSkuSNLength;
            if(subLength>0)
                newSkusn = newSkusn.substring(0, subLength);
        }

        etSkusn.setText(newSkusn);
        return newSkusn;
    }
    /**
     * Works like the single-argument EditText version and also returns the characters before
     * start_position under "perFix" beside the cut value under "sku"; e.g. "XY12345" with start 3
     * and length 4 gives perFix "XY" and sku "1234".
     */
    public static Map<String, String> formatSkuExWithPerfix(EditText etSkusn) {
        Map<String, String> result = new HashMap<>();
        String newSku = etSkusn.getText().toString().trim();
        // Stays empty when no rule matches or start_position is 1.
        String perFix = "";
        try {
            List<WMSSettingModel.SkuSubstringSettingBean> _SkuSubstringSetting = WmsConfig.getInstance().getConfig().SkuSubstringSetting;
            if (_SkuSubstringSetting != null && _SkuSubstringSetting.size() > 0) {
                for (WMSSettingModel.SkuSubstringSettingBean setting : _SkuSubstringSetting) {
                    if (setting.sku_len != null && setting.sku_len > 0) {
                        int curLen = newSku.trim().length();
                        if (curLen != setting.sku_len)
                            continue;
                    }
                    if (setting.sku_first != null && setting.sku_first.trim().length() > 0) {
                        if (!newSku.trim().startsWith(setting.sku_first.trim().toUpperCase()))
                            continue;
                        }
                    if (setting.start_position >= 1) {
                        perFix = newSku.substring(0, setting.start_position - 1);
                    }
                    if (setting.sub_len != null && setting.sub_len > 0) {
                        newSku = newSku.substring(setting.start_position - 1, setting.start_position - 1 + setting.sub_len);
                    } else {
                        newSku = newSku.substring(setting.start_position - 1);
                    }
                    break;
                }
                newSku = StringUtil.formatInput(newSku);
            } else {
                newSku = StringUtil.formatInput(newSku);
            }
        }catch (Exception e){
            // If a cut throws after perFix was set, the returned map still carries that prefix
            // beside the uncut SKU.
            newSku = StringUtil.formatInput(newSku);
        }
        etSkusn.setText(newSku);
        result.put("sku", newSku);
        result.put("perFix", perFix);
        return result;
    }
}
