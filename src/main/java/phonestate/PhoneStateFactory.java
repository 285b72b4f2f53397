/*
 * Chooses which PhoneStateSource implementation to use on the current device. create checks the
 * permission and runs detectChipset. It then tests the lower-cased Build.MODEL against exact
 * names, then against model substrings, then Build.MANUFACTURER, and finally the detected chipset,
 * returning the first match or DefaultPhoneState. detectChipset reads Build.HARDWARE and then the
 * Hardware line of /proc/cpuinfo, and as a side effect sets the static isMtk flag shared across
 * the class.
 */
package phonestate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import app.telephony.DirectPhoneMonitor;
import app.telephony.GeminiLessPhoneMonitor;
import app.telephony.GeminiPhoneMonitor;
import app.telephony.DsPhoneMonitor;
import app.telephony.MsimPhoneMonitor;
import app.telephony.MsmsPhoneMonitor;
import app.telephony.SafePhoneMonitor;
import app.telephony.SingleSubscription;
import app.telephony.SubscriptionExtraPhoneMonitor;
import app.telephony.SubscriptionPhoneMonitor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

@SuppressLint({"DefaultLocale"})
public class PhoneStateFactory {
    // Only ever set to true, by detectChipset when the hardware string mentions mt6589, so once
    // set it stays true for the life of the class.
    private static boolean isMtk = false;

    // Maps the hardware to one of the labels marvell, mtk2, mtk, hisilicon, MSM or leadcore, or to
    // null when nothing is recognised. create compares these strings exactly, including the
    // upper-case MSM.
    private static String detectChipset() {
        String chipset = Build.HARDWARE;
        String chipSetLowerCase = chipset.toLowerCase();
        // Checks run in order and the first hit wins, so mt6752 must come before the broader "mt"
        // test. A hardware string of "mt6752" yields mtk2, while "mt6589" reaches the next test,
        // sets isMtk and yields mtk.
        if (chipSetLowerCase.contains("pxa1088")) {
            return "marvell";
        }
        if (chipSetLowerCase.contains("mt6752")) {
            return "mtk2";
        }
        // Any hardware name containing "mt" anywhere counts as mtk here.
        if (chipSetLowerCase.contains("mt")) {
            if (chipSetLowerCase.contains("mt6589")) {
                isMtk = true;
            }
            return "mtk";
        } else if (chipSetLowerCase.contains("k3v2oem1")) {
            return "hisilicon";
        } else {
            // Fall back to the "Hardware" line of /proc/cpuinfo
            FileReader fr = null;
            BufferedReader localBufferedReader = null;
            try {
                fr = new FileReader("/proc/cpuinfo");
                localBufferedReader = new BufferedReader(fr);
                // Only lines containing "Hardware" are examined. A Hardware line naming no known
                // vendor does not stop the scan, so a later one can still match. For example,
                // "Hardware : Qualcomm MSM8625Q" passes the first test and returns MSM.
                while (true) {
                    String str = localBufferedReader.readLine();
                    if (str == null) {
                        break;
                    } else if (str.contains("Hardware")) {
                        if (str.contains("MSM8x25") || str.contains("MSM8625Q") || str.contains("QCT") || str.toLowerCase().contains("qualcomm")) {
                            String result = "MSM";
                            // Each return path closes the FileReader and the BufferedReader in
                            // separate try blocks, so a failure closing one still lets the other
                            // be closed.
                            try {
                                fr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                localBufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return result;
                        } else if (str.contains("MT")) {
                            if (str.toLowerCase().contains("mt6589")) {
                                isMtk = true;
                            }
                            try {
                                fr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                localBufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return "mtk";
                        } else if (str.toLowerCase().contains("leadcore innopower")) {
                            String result = "leadcore";
                            try {
                                fr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                localBufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return result;
                        } else if (str.toLowerCase().contains("k3v2oem1")) {
                            String result = "hisilicon";
                            try {
                                fr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                localBufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    }
                }
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached when the file ends without a recognised Hardware line.
                return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (localBufferedReader == null) {
                    return null;
                }
                try {
                    localBufferedReader.close();
                    return null;
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (localBufferedReader == null) {
                    return null;
                }
                try {
                    localBufferedReader.close();
                    return null;
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    return null;
                }
            } catch (Throwable error) {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw error;
            }
        }
    }

    // Picks an implementation by model, then manufacturer, then chipset
    public static PhoneStateSource create(Context context) {
        // -1 is PackageManager.PERMISSION_DENIED. Without READ_PHONE_STATE, no chipset probe or
        // model match happens and the plain fallback is returned.
        if (-1 == context.checkSelfPermission("android.permission.READ_PHONE_STATE")) {
            return new DefaultPhoneState(context);
        }
        // This runs before any model test, so /proc/cpuinfo may be read and isMtk set even when a
        // model name below decides the result.
        String chipset = detectChipset();
        String manufactory = Build.MODEL;
        if (manufactory == null) {
            return new DefaultPhoneState(context);
        }
        String lowerModel = manufactory.toLowerCase();
        // Exact names are tested before the substring rule further down, which matters for names
        // like scl-al00 or dua-al00. They contain al00 and would otherwise get SafePhoneMonitor,
        // but their exact tests send them to SubscriptionExtraPhoneMonitor and
        // SubscriptionPhoneMonitor instead.
        if (lowerModel.equals("huawei y300-0000")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei g350-u00")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei g525-u00")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei g520-0000")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei g700-u00")) {
            return new GeminiPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei g610-u00")) {
            return new GeminiPhoneMonitor(context);
        }
        if (lowerModel.equals("hs-u970")) {
            return new GeminiPhoneMonitor(context);
        }
        if (lowerModel.equals("la-m2")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("y511-u00")) {
            return new GeminiPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei a199")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("huawei c8813dq")) {
            return new MsimPhoneMonitor(context);
        }
        if (lowerModel.equals("kiw-tl00h")) {
            return new SingleSubscription(context);
        }
        if (lowerModel.equals("scl-al00") || lowerModel.equals("scl-tl00h")) {
            return new SubscriptionExtraPhoneMonitor(context);
        }
        if (lowerModel.equals("kiw-al10")) {
            return new SingleSubscription(context);
        }
        if (lowerModel.equals("ath-al00")) {
            return new SubscriptionExtraPhoneMonitor(context);
        }
        if (lowerModel.equals("nem-ul10")) {
            return new SafePhoneMonitor(context);
        }
        if (lowerModel.equals("bln-al10")) {
            return new SafePhoneMonitor(context);
        }
        if (lowerModel.equals("frd-al00") || lowerModel.equals("vtr-al00") || lowerModel.equals("pra-al00x") || lowerModel.equals("frd-al10") || lowerModel.equals("edi-al10") || lowerModel.equals("bln-al20") || lowerModel.equals("huawei caz-al10") || lowerModel.equals("cam-al00")) {
            return new SafePhoneMonitor(context);
        }
        if (lowerModel.equals("ta-1000") || lowerModel.equals("zte ba510") || lowerModel.equals("zte ba603") || lowerModel.equals("zte c2016") || lowerModel.equals("s36") || lowerModel.equals("rvl-al09")) {
            return new SafePhoneMonitor(context);
        }
        if (lowerModel.equals("dua-al00") || lowerModel.equals("sla-tl10")) {
            return new SubscriptionPhoneMonitor(context);
        }
        // Broad substring catch-all: any lower-cased model containing one of these fragments, such
        // as a made-up "xyz-al10", gets SafePhoneMonitor whatever its chipset.
        if (lowerModel.contains("huawei") || lowerModel.contains("al00") || lowerModel.contains("al10") || lowerModel.contains("al20") || lowerModel.contains("al40") || lowerModel.contains("ul00") || lowerModel.contains("dl00")) {
            return new SafePhoneMonitor(context);
        }
        String factory = Build.MANUFACTURER;
        // Case-insensitive manufacturer match, reached only by models that matched nothing above.
        // A null MANUFACTURER skips it.
        if (factory != null && factory.equalsIgnoreCase("huawei")) {
            return new SafePhoneMonitor(context);
        }
        // A null chipset, meaning neither Build.HARDWARE nor cpuinfo was recognised, goes straight
        // to DefaultPhoneState.
        if (chipset != null) {
            // The mtk and mtk2 labels return their monitor directly. The remaining chipsets below
            // keep their monitor only when its hasTelephony() reports true, and otherwise fall
            // back to DefaultPhoneState.
            if ("mtk".equals(chipset)) {
                return new GeminiLessPhoneMonitor(context);
            }
            if ("mtk2".equals(chipset)) {
                return new DirectPhoneMonitor(context);
            }
            if ("MSM".equals(chipset)) {
                MsimPhoneMonitor monitor = new MsimPhoneMonitor(context);
                return !monitor.hasTelephony() ? new DefaultPhoneState(context) : monitor;
            } else if ("marvell".equals(chipset)) {
                DsPhoneMonitor monitor = new DsPhoneMonitor(context);
                return !monitor.hasTelephony() ? new DefaultPhoneState(context) : monitor;
            } else if ("leadcore".equals(chipset)) {
                MsmsPhoneMonitor monitor = new MsmsPhoneMonitor(context);
                return !monitor.hasTelephony() ? new DefaultPhoneState(context) : monitor;
            } else if ("hisilicon".equals(chipset)) {
                SingleSubscription monitor = new SingleSubscription(context);
                return !monitor.hasTelephony() ? new DefaultPhoneState(context) : monitor;
            }
        }
        return new DefaultPhoneState(context);
    }
}
