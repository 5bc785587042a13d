/*
 * Maps a server model name to a drawable resource id for its device picture, falling back to
 * qbu_ic_nas_unknown when nothing matches. The single static method lower-cases the name and tries
 * rules in a fixed order, and the first rule that matches returns. It first checks exact names and
 * prefixes, then splits the name on "-" and reads the number in the second part. Names that reach
 * the end of this stage without a match go to a last list of "q"-prefixed cases, and anything
 * still unmatched returns the unknown icon.
 */
package com.lanmetro.base.wrapper.utility;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless holder for the model-to-icon lookup; it keeps no fields, so the method can be called
 * from any thread.
 */
public class QBW_ServerDisplayHelper {
    /**
     * Returns a resource id from R.drawable for modelName, matched without regard to case; a null
     * or empty name skips every rule and returns qbu_ic_nas_unknown.
     */
    public static int getImageIdFromModelName(String modelName) {
        // Default result, and the value the second stage at the end checks to see that no earlier
        // rule returned.
        int resourceId = R.drawable.qbu_ic_nas_unknown;
        // Uses equals("") rather than isEmpty(), so a name made only of spaces still goes through
        // the rules and usually ends at the default.
        if (modelName != null && !modelName.equals("")) {
            // Every later comparison uses lower-case literals, so "TS-453D" and "ts-453d" take the
            // same path.
            String mModelName = modelName.toLowerCase();
            // Checks run top to bottom and the first match returns, so a more specific name must
            // be tested before any shorter prefix that would also match it.
            if ((mModelName.startsWith("ipc-hsw")) || (mModelName.startsWith("tank"))) {
                return R.drawable.qbu_ic_iei_default;
            } else if ((mModelName.startsWith("tgb")) || (mModelName.startsWith("qgenie"))) {
                return R.drawable.qbu_ic_qgenie;
            } else if ((mModelName.startsWith("qwu"))) {
                return R.drawable.qbu_ic_nas_0b_t8;
            } else if (mModelName.startsWith("qb")) {
                return R.drawable.qbu_ic_qboat;
            } else if (QCL_QNAPCommonResource.isESNAS(mModelName)) {
                return R.drawable.qbu_ic_nas_4u;
            } else if (mModelName.startsWith("ts-251c")
                    || mModelName.startsWith("ts-212p")) {
                return R.drawable.qbu_ic_nas_2_212p;
            } else if ((mModelName.startsWith("ts-112p"))) {
                return R.drawable.qbu_ic_nas_1_112p;
            } else if (mModelName.equals("ts-1283xu-rp")) {
                return R.drawable.qbu_ic_nas_3u;
            } else if (mModelName.startsWith("ts-128")) {
                return R.drawable.qbu_ic_tas_1;
            } else {
                // Exact names with no usable number pattern are listed here before the generic
                // number parsing below.
                if (mModelName.startsWith("ts-228")) {
                    return R.drawable.qbu_ic_tas_2;
                } else if (mModelName.equals("d1")) {
                    return R.drawable.qbu_ic_tas_1;
                } else if (mModelName.equals("d2")) {
                    return R.drawable.qbu_ic_nas_2;
                } else if (mModelName.equals("d4")) {
                    return R.drawable.qbu_ic_nas_4;
                } else if (mModelName.equals("s2")) {
                    return R.drawable.qbu_ic_nas_hs;
                } else if (mModelName.equals("tes-30a85u")) {
                    return R.drawable.qbu_ic_nas_4u_ts_24;
                } else if (mModelName.startsWith("vqts")) {
                    return R.drawable.qbu_ic_nas_0b_t6;
                } else if (mModelName.startsWith("qtscloud")) {
                    return R.drawable.qbu_ic_nas_0b_t13;
                } else if (mModelName.startsWith("ts-551")) {
                    return R.drawable.qbu_ic_nas_5b_t2;
                } else if (mModelName.equals("d2 pro")) {
                    return R.drawable.qbu_ic_nas_2;
                } else if (mModelName.equals("d4 pro")) {
                    return R.drawable.qbu_ic_nas_4;
                } else if (mModelName.equals("d6 pro")) {
                    return R.drawable.qbu_ic_nas_6;
                } else if (mModelName.equals("d8 pro")) {
                    return R.drawable.qbu_ic_nas_8;
                } else if (mModelName.equals("r4")) {
                    return R.drawable.qbu_ic_nas_1u;
                } else if (mModelName.equals("r8")) {
                    return R.drawable.qbu_ic_nas_2u;
                } else if (mModelName.equals("r12")) {
                    return R.drawable.qbu_ic_nas_3u;
                } else if (mModelName.equals("r16")) {
                    return R.drawable.qbu_ic_nas_4u;
                } else if (mModelName.equals("r24")) {
                    return R.drawable.qbu_ic_nas_4u_ts_24;
                } else if (mModelName.equals("ts-230")) {
                    return R.drawable.qbu_ic_nas_2b_t6;
                } else if (mModelName.equals("ts-251d")) {
                    return R.drawable.qbu_ic_x53b_2;
                } else if (mModelName.equals("ts-1886xu-rp")) {
                    return R.drawable.qbu_ic_nas_3u;
                }

                // Splits "tvs-872xt" into ["tvs", "872xt"]; index 0 is the series prefix and index
                // 1 holds the model number with its suffix letters.
                String[] modelNameSplit = mModelName.split("-");
                if (modelNameSplit != null && modelNameSplit.length > 0) {
                    // For a name with no "-", such as "q800", caseString is the whole name and the
                    // array has one element, so only the prefix checks can match here.
                    String caseString = modelNameSplit[0];
                    if (caseString.startsWith("is")) {
                        return R.drawable.qbu_ic_nas_is;
                    } else if (caseString.startsWith("hs")) {
                        return R.drawable.qbu_ic_nas_hs;
                    } else if (caseString.startsWith("qgd")) {
                        return R.drawable.qbu_ic_nas_0b_t7;
                    } else if (caseString.startsWith("tas")) {
                        // A "tas" name needs a second part; without one the default icon is
                        // returned.
                        if (modelNameSplit.length <= 1) {
                            return resourceId;
                        }
                        if (modelNameSplit[1] == null || modelNameSplit[1].toString().equals("")) {
                            return resourceId;
                        }
                        // Only the first character of the second part counts: "tas-268" gives "2"
                        // and "tas-168" gives "1".
                        String tasIndex = modelNameSplit[1].substring(0, 1);
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher matcher = pattern.matcher(tasIndex);
                        // Removing non-digits turns a leading letter into an empty string, so
                        // "tas-x1" ends at the unknown icon instead of reaching parseInt.
                        tasIndex = matcher.replaceAll("").trim();
                        if (tasIndex == null || tasIndex.isEmpty() || !QCL_HelperUtil.isNumeric(tasIndex)) {
                            return R.drawable.qbu_ic_nas_unknown;
                        }
                        // tasIndex is now a single digit, so parseInt cannot overflow here; 2
                        // selects the two-bay picture and every other digit the one-bay picture.
                        int tasTmp = Integer.parseInt(tasIndex);
                        if (tasTmp == 2) {
                            return R.drawable.qbu_ic_tas_2;
                        } else {
                            return R.drawable.qbu_ic_tas_1;
                        }
                    } else if (modelNameSplit.length > 1 && modelNameSplit[1] != null
                            && !modelNameSplit[1].toString().equals("")) {

                        // Suffix letters are read from this raw second part before the digits are
                        // extracted from it.
                        String modelTypeNumber = modelNameSplit[1];

                        // At most one of these flags is set, because the checks below form an
                        // else-if chain ordered u, mini, s, 53b, 51b, br.
                        boolean isRackMount = false;
                        boolean isTM = false;
                        boolean isMini = false;
                        boolean isSTS = false;
                        boolean isBR = false;
                        boolean isX53b = false;
                        boolean isX51b = false;
                        // Chain order decides the flag: "453bmini" has no "u", so isMini is set
                        // even though it also contains "53b"; "1277xu" contains "u" but not "tu",
                        // so isRackMount is set.
                        if (modelTypeNumber.contains("u")) {
                            if (modelTypeNumber.contains("tu")) {
                                isTM = true;
                            } else {
                                isRackMount = true;
                            }
                        } else if (modelTypeNumber.contains("mini")) {
                            isMini = true;
                        } else if (modelTypeNumber.contains("s")) {
                            isSTS = true;
                        } else if (modelTypeNumber.contains("53b")) {
                            isX53b = true;
                        } else if (modelTypeNumber.contains("51b")) {
                            isX51b = true;
                        } else if (modelTypeNumber.contains("br")) {
                            isBR = true;
                        } else if (modelTypeNumber.contains("xt")) {
                        }
                        // Keep only the first run of digits of the model number
                        String patternWithUnits = "[^0-9]*([0-9]+).*";
                        // matches() needs the whole string to fit, so "h1277xu" gives group 1 =
                        // "1277"; a part with no digits does not match and is kept only trimmed.
                        Pattern pat = Pattern.compile(patternWithUnits);
                        Matcher matcher = pat.matcher(modelTypeNumber);
                        // Only the first run of digits is kept, so "882st2" becomes "882" and the
                        // trailing "2" is ignored.
                        if (matcher.matches()) {
                            modelTypeNumber = matcher.group(1).trim();
                        } else {
                            modelTypeNumber = modelTypeNumber.trim();
                        }

                        // A non-numeric result sets the default and skips every number rule, so
                        // the name goes on to the "q"-prefix checks at the end.
                        if (modelTypeNumber == null || modelTypeNumber.isEmpty() || !QCL_HelperUtil.isNumeric(modelTypeNumber)) {
                            resourceId = R.drawable.qbu_ic_nas_unknown;
                        } else if (caseString.startsWith("ts") || caseString.startsWith("gs") ||
                                caseString.startsWith("cs") || caseString.startsWith("ss") ||
                                caseString.startsWith("tvs") || caseString.startsWith("tes")) {

                            // These series encode the bay count in the hundreds and the family in
                            // the last two digits: 1277 gives huNumber 12 and huDisitsValue 77.
                            int modelTypeNumberValue = Integer.parseInt(modelTypeNumber);
                            int huNumber = modelTypeNumberValue / 100;
                            int huDisitsValue = modelTypeNumberValue % 100;

                            // Each family branch that finds no matching huNumber returns nothing
                            // and drops through to the "q"-prefix stage, which usually ends at the
                            // default.
                            if (huDisitsValue == 82) {
                                if (isTM) {
                                    return R.drawable.qbu_ic_nas_1580mu;
                                } else if (isSTS) {
                                    return R.drawable.qbu_ic_nas_tvs_882st2;
                                } else if (isBR) {
                                    return R.drawable.qbu_ic_nas_tvs_882br;
                                } else if (huNumber == 6) {
                                    return R.drawable.qbu_ic_nas_682;
                                } else if (huNumber == 8) {
                                    return R.drawable.qbu_ic_nas_882;
                                } else if (huNumber == 12) {
                                    return R.drawable.qbu_ic_nas_1282;
                                }
                            } else if (huDisitsValue == 77) {
                                // "ts-1277xu" is rack mount with huNumber 12 and returns the 3U
                                // picture; without a "u" the same number gives the 1282 picture.
                                if (isRackMount) {
                                    if (huNumber == 8) {
                                        return R.drawable.qbu_ic_nas_2u;
                                    } else if (huNumber == 9) {
                                        return R.drawable.qbu_ic_nas_1u;
                                    } else if (huNumber == 12) {
                                        return R.drawable.qbu_ic_nas_3u;
                                    } else if (huNumber == 16) {
                                        return R.drawable.qbu_ic_nas_4u;
                                    } else if (huNumber == 24) {
                                        return R.drawable.qbu_ic_nas_4u_ts_24;
                                    }
                                } else {
                                    if (huNumber == 6) {
                                        return R.drawable.qbu_ic_nas_682;
                                    } else if (huNumber == 8) {
                                        return R.drawable.qbu_ic_nas_882;
                                    } else if (huNumber == 12) {
                                        return R.drawable.qbu_ic_nas_1282;
                                    } else if (huNumber == 16) {
                                        return R.drawable.qbu_ic_nas_16;
                                    }
                                }
                            } else if (huDisitsValue == 85 && isRackMount) {
                                // Only rack-mount names reach this branch: 1885 gives huNumber 18
                                // and the 3U picture, and 3085 gives huNumber 30.
                                if (huNumber == 18) {
                                    return R.drawable.qbu_ic_nas_3u;
                                } else if (huNumber == 30) {
                                    return R.drawable.qbu_ic_nas_2479u;
                                }
                            } else if (huDisitsValue == 72 && !isRackMount) {
                                // The 72 family is matched only when not rack mount: "tvs-872xt"
                                // has no flag set, 872 gives huNumber 8 and returns the tvs_73_8
                                // picture.
                                if (huNumber == 4) {
                                    return R.drawable.qbu_ic_nas_tvs_73_4;
                                } else if (huNumber == 6) {
                                    return R.drawable.qbu_ic_nas_tvs_73_6;
                                } else if (huNumber == 8) {
                                    return R.drawable.qbu_ic_nas_tvs_73_8;
                                }
                            } else if (huDisitsValue == 73 && caseString.startsWith("tvs")) {
                                // The 73 family is tied to the "tvs" prefix; a "ts" name ending in
                                // 73 goes on to the generic rules in the last else.
                                if (huNumber == 4) {
                                    return R.drawable.qbu_ic_nas_tvs_73_4;
                                } else if (huNumber == 6) {
                                    return R.drawable.qbu_ic_nas_tvs_73_6;
                                } else if (huNumber == 8) {
                                    return R.drawable.qbu_ic_nas_tvs_73_8;
                                }
                            } else if (huDisitsValue == 28) {
                                // 328 gives huNumber 3 and digits 28; any other huNumber with
                                // digits 28 returns nothing from this branch.
                                if (huNumber == 3) {
                                    return R.drawable.qbu_ic_nas_ts328;
                                } else if (huNumber == 4) {
                                    return R.drawable.qbu_ic_nas_4;
                                }
                            } else if (huDisitsValue == 32) {
                                // Rack-mount 32 models map bay ranges to rack heights: "ts-432xu"
                                // gives huNumber 4 and the 1U picture.
                                if (isRackMount) {
                                    if (huNumber > 0 && huNumber <= 4) {
                                        return R.drawable.qbu_ic_nas_1u;
                                    } else if (huNumber > 4 && huNumber <= 8) {
                                        return R.drawable.qbu_ic_nas_2u;
                                    } else if (huNumber > 8 && huNumber <= 12) {
                                        return R.drawable.qbu_ic_nas_3u;
                                    } else if (huNumber > 12 && huNumber <= 16) {
                                        return R.drawable.qbu_ic_nas_4u;
                                    } else if (huNumber > 16) {
                                        return R.drawable.qbu_ic_nas_4u_ts_24;
                                    }
                                } else {
                                    if (huNumber == 3) {
                                        return R.drawable.qbu_ic_nas_ts328;
                                    } else if (huNumber == 5) {
                                        return R.drawable.qbu_ic_nas_5b_t2;
                                    } else if (huNumber == 8) {
                                        return R.drawable.qbu_ic_nas_tvs_73_8;
                                    } else if (huNumber == 9) {
                                        return R.drawable.qbu_ic_nas_9;
                                    }
                                }
                            } else if (huDisitsValue == 88) {
                                // With digits 88, a huNumber of 20 only matches when rack mount; a
                                // desktop 2088 drops through to the last stage.
                                if (huNumber == 20) {
                                    if (isRackMount) {
                                        return R.drawable.qbu_ic_nas_20b_t1;
                                    }
                                } else if (huNumber == 28) {
                                    return R.drawable.qbu_ic_nas_28b_t1;
                                }
                            } else {
                                // Generic fallback for the ts family, reached for any
                                // huDisitsValue not handled above; e.g. "ts-453d" gives 453,
                                // huNumber 4, no flag set, and the four-bay picture.
                                if (isRackMount) {
                                    // For rack mount, huNumber 9 is matched on its own before the
                                    // ranges, where 9 would otherwise fall in the 8 to 12 range
                                    // and give 3U.
                                    if (huNumber == 9) {
                                        return R.drawable.qbu_ic_nas_1u;
                                    } else {
                                        if (huNumber > 0 && huNumber <= 4) {
                                            return R.drawable.qbu_ic_nas_1u;
                                        } else if (huNumber > 4 && huNumber <= 8) {
                                            return R.drawable.qbu_ic_nas_2u;
                                        } else if (huNumber > 8 && huNumber <= 12) {
                                            return R.drawable.qbu_ic_nas_3u;
                                        } else if (huNumber > 12 && huNumber <= 16) {
                                            return R.drawable.qbu_ic_nas_4u;
                                        } else if (huNumber > 16) {
                                            return R.drawable.qbu_ic_nas_4u_ts_24;
                                        }
                                    }
                                } else if (isMini) {
                                    // Any mini model with a non-zero hundreds digit shares one
                                    // picture; huNumber 0 (a number under 100) returns nothing.
                                    if (huNumber > 0) {
                                        return R.drawable.qbu_ic_nas_mini;
                                    }
                                } else if (isX53b) {
                                    // 253, 453 and 653 pick the 2-, 4- and 6-bay x53b pictures;
                                    // other non-zero bay counts give the unknown icon.
                                    if (huNumber == 2) {
                                        return R.drawable.qbu_ic_x53b_2;
                                    } else if (huNumber == 4) {
                                        return R.drawable.qbu_ic_x53b_4;
                                    } else if (huNumber == 6) {
                                        return R.drawable.qbu_ic_x53b_6;
                                    } else if (huNumber > 0) {
                                        return R.drawable.qbu_ic_nas_unknown;
                                    }
                                } else if (isX51b) {
                                    // Only huNumber 2 has its own picture here; every other value,
                                    // including 0, returns the unknown icon.
                                    if (huNumber == 2) {
                                        return R.drawable.qbu_ic_x53b_2;
                                    } else {
                                        return R.drawable.qbu_ic_nas_unknown;
                                    }
                                } else {
                                    // Desktop bay count from the hundreds digit; 7 and 0 have no
                                    // entry and drop through to the last stage.
                                    if (huNumber == 1) {
                                        return R.drawable.qbu_ic_nas_1;
                                    } else if (huNumber == 2) {
                                        return R.drawable.qbu_ic_nas_2;
                                    } else if (huNumber == 3) {
                                        return R.drawable.qbu_ic_nas_ts328;
                                    } else if (huNumber == 4) {
                                        return R.drawable.qbu_ic_nas_4;
                                    } else if (huNumber == 5) {
                                        return R.drawable.qbu_ic_nas_5;
                                    } else if (huNumber == 6) {
                                        return R.drawable.qbu_ic_nas_6;
                                    } else if (huNumber == 8) {
                                        return R.drawable.qbu_ic_nas_8;
                                    } else if (huNumber == 9) {
                                        return R.drawable.qbu_ic_nas_9;
                                    } else if (huNumber >= 10 && huNumber <= 15) {
                                        return R.drawable.qbu_ic_nas_10;
                                    } else if (huNumber >= 16) {
                                        return R.drawable.qbu_ic_nas_16;
                                    }
                                }

                            }
                        } else if (caseString.startsWith("vs") || caseString.startsWith("tds")) {
                            // These series carry the bay count in the thousands: "vs-4116u" gives
                            // 4116 / 1000 = 4.
                            int modelTypeNumberValue = Integer.parseInt(modelTypeNumber);
                            int thousandNumber = modelTypeNumberValue / 1000;
                            // A rack-mount name with thousandNumber 4 returns 1U and one with 12
                            // returns 3U; thousandNumber 0 (under 1000) matches no range here.
                            if (isRackMount) {
                                if (thousandNumber > 0 && thousandNumber <= 4) {
                                    return R.drawable.qbu_ic_nas_1u;
                                } else if (thousandNumber > 4 && thousandNumber <= 8) {
                                    return R.drawable.qbu_ic_nas_2u;
                                } else if (thousandNumber > 8 && thousandNumber <= 12) {
                                    return R.drawable.qbu_ic_nas_3u;
                                } else if (thousandNumber > 12) {
                                    return R.drawable.qbu_ic_nas_4u;
                                }
                            } else if (isMini) {
                                if (thousandNumber > 0) {
                                    return R.drawable.qbu_ic_nas_mini;
                                }
                            } else {
                                // Desktop mapping by thousands: 3, 7 and 9 have no entry and drop
                                // through to the last stage.
                                if (thousandNumber == 1) {
                                    return R.drawable.qbu_ic_nas_1;
                                } else if (thousandNumber == 2) {
                                    return R.drawable.qbu_ic_nas_2;
                                } else if (thousandNumber == 4) {
                                    return R.drawable.qbu_ic_nas_4;
                                } else if (thousandNumber == 5) {
                                    return R.drawable.qbu_ic_nas_5;
                                } else if (thousandNumber == 6) {
                                    return R.drawable.qbu_ic_nas_6;
                                } else if (thousandNumber == 8) {
                                    return R.drawable.qbu_ic_nas_8;
                                } else if (thousandNumber >= 10) {
                                    return R.drawable.qbu_ic_nas_10;
                                }
                            }
                        } else if (caseString.startsWith("tbs")) {
                            // Every "tbs" model with a numeric part returns the same picture,
                            // whatever its number.
                            return R.drawable.qbu_ic_nas_tbs453a;
                        } else {
                            // These checks repeat the guard on the enclosing branch, so an empty
                            // second part returns the default rather than reaching parseInt.
                            if (modelNameSplit.length <= 1) {
                                return resourceId;
                            }
                            if (modelNameSplit[1] == null || modelNameSplit[1].toString().equals("")) {
                                return resourceId;
                            }

                            int modelTypeNumberValue = Integer.parseInt(modelTypeNumber);
                            // Any other prefix uses the hundreds digit: "xx-459" gives 459 / 100 =
                            // 4 and the four-bay picture; 3, 7 and 9 have no entry.
                            int hundredNumber = modelTypeNumberValue / 100;

                            if (hundredNumber == 1) {
                                return R.drawable.qbu_ic_nas_1;
                            } else if (hundredNumber == 2) {
                                return R.drawable.qbu_ic_nas_2;
                            } else if (hundredNumber == 4) {
                                return R.drawable.qbu_ic_nas_4;
                            } else if (hundredNumber == 5) {
                                return R.drawable.qbu_ic_nas_5;
                            } else if (hundredNumber == 6) {
                                return R.drawable.qbu_ic_nas_6;
                            } else if (hundredNumber == 8) {
                                return R.drawable.qbu_ic_nas_8;
                            } else if (hundredNumber >= 10) {
                                return R.drawable.qbu_ic_nas_10;
                            }
                        }
                    }
                }
            }
            // Nothing matched so far: try the remaining model prefixes
            if (resourceId == R.drawable.qbu_ic_nas_unknown) {
                // The name is lower-cased and split again, so this stage sees the same prefix
                // whether or not the first stage reached its split.
                mModelName = modelName.toLowerCase();
                String[] modelNameSplit = mModelName.split("-");
                // Names such as "q800" reach here because they have no second part for the number
                // rules above.
                if (modelNameSplit != null && modelNameSplit.length > 0) {
                    String caseString = modelNameSplit[0];
                    // startsWith keeps suffixed names in the same group, so "q800x" and "q800"
                    // both return the four-bay picture.
                    if (caseString.startsWith("q600")) {
                        return R.drawable.qbu_ic_nas_1;
                    } else if (caseString.startsWith("q700") || caseString.startsWith("q703")
                            || caseString.startsWith("qe705") || caseString.startsWith("qe707")) {
                        return R.drawable.qbu_ic_nas_2;
                    } else if (caseString.startsWith("q800") || caseString.startsWith("q802")
                            || caseString.startsWith("qe805") || caseString.startsWith("q805")
                            || caseString.startsWith("qe807")) {
                        return R.drawable.qbu_ic_nas_4;
                    } else if (caseString.startsWith("q902") || caseString.startsWith("q905")) {
                        return R.drawable.qbu_ic_nas_6;
                    } else if (caseString.startsWith("qr802")) {
                        return R.drawable.qbu_ic_nas_4u;
                    } else if (caseString.startsWith("qr1006")) {
                        return R.drawable.qbu_ic_nas_2u;
                    } else if (caseString.startsWith("qr802") || caseString.startsWith("qr806")) {
                        return R.drawable.qbu_ic_nas_1u;
                    }
                }
            }

        }
        // Reached for a null or empty name and for any name that no rule matched; resourceId is
        // never set to anything but the unknown icon.
        return resourceId;
    }
}
