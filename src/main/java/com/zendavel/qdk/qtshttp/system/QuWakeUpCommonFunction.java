/*
 * Turns JSON arrays from a wake-up service into device and group entry lists, recognizes wake-up
 * servers by model name, and builds HTTP request headers from a session. The device parser reads
 * each element's optional fields and copies the caller's network onto every entry. It parses the
 * nested group and schedule values in their own try blocks, so a bad nested value is logged
 * without losing the entry, and keeps only entries with a non-empty id. Group parsing keeps every
 * element. Any failure outside the nested blocks is logged, and the entries built so far are
 * returned.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuWakeUpCommonFunction {
    /**
     * Substring that isQuWakeUpDevice looks for in a server's model name.
     */
    public final static String TYPE_QUWAKEUP="QWU";
    /**
     * Returns a partial list on error. If element 3 is not an object, the kept entries from
     * elements 0 to 2 are returned and the rest are dropped. A null array throws inside the try,
     * is logged, and yields an empty list.
     */
    public static ArrayList<QuwakeupDeviceEntry> jsonArrayToDeviceEntryList(JSONArray obj, String network)
    {
        ArrayList<QuwakeupDeviceEntry> entries = new ArrayList<QuwakeupDeviceEntry>();
        try
        {
            for(int i=0; i<obj.length(); i++)
            {
                QuwakeupDeviceEntry entry = new QuwakeupDeviceEntry();
                JSONObject jsonObj = obj.getJSONObject(i);

                if(jsonObj.has("misstime")) {
                    entry.setMisstime(jsonObj.getString("misstime"));
                }

                if(jsonObj.has("monitor")) {
                    entry.setMonitor(jsonObj.getString("monitor"));
                }

                if(jsonObj.has("wol_mac")) {
                    entry.setWol_mac(jsonObj.getString("wol_mac"));
                }

                if(jsonObj.has("devtype")) {
                    entry.setDevtype(jsonObj.getString("devtype"));
                }

                if(jsonObj.has("online")) {
                    entry.setOnline(jsonObj.getString("online"));
                }

                // The same network value is applied to every entry, and a null or empty value
                // leaves it unset.
                if(network!=null && network.length()>0) {
                    entry.setNetwork(network);
                }

                if(jsonObj.has("id")) {
                    entry.setId(jsonObj.getString("id"));
                }

                if(jsonObj.has("group")) {
                    // The raw group value is stored before it is parsed. This call sits outside
                    // the inner try, so if it throws, the outer catch ends the whole loop.
                    entry.setGroup(jsonObj.getString("group"));
                    try {
                        // Only a non-empty group value is read as an object. If it is not an
                        // object, the catch below logs the error, groupEntry stays unset, and the
                        // remaining fields are still read.
                        if(jsonObj.getString("group").length()>0) {
                            JSONObject groupObj = jsonObj.getJSONObject("group");
                            // The group entry is attached only when both id and name are present.
                            if(groupObj.has("id") && groupObj.has("name")) {
                                QuwakeupGroupEntry groupEntry = new QuwakeupGroupEntry();
                                groupEntry.setId(groupObj.getString("id"));
                                groupEntry.setName(groupObj.getString("name"));
                                entry.setGroupEntry(groupEntry);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        DebugLog.log(e);
                    }
                }

                if(jsonObj.has("name")) {
                    entry.setName(jsonObj.getString("name"));
                }

                if(jsonObj.has("model")) {
                    entry.setModel(jsonObj.getString("model"));
                }

                if(jsonObj.has("ip")) {
                    entry.setIp(jsonObj.getString("ip"));
                }

                if(jsonObj.has("mac")) {
                    entry.setMac(jsonObj.getString("mac"));
                }

                if(jsonObj.has("schedule")) {
                    // As with group, the raw schedule value is stored outside the inner try, so a
                    // failure here ends the outer loop.
                    entry.setSchedule(jsonObj.getString("schedule"));
                    try {
                        if(jsonObj.getString("schedule").length()>0) {
                            JSONObject scheduleObj = jsonObj.getJSONObject("schedule");
                            if(scheduleObj.has("date")) {
                                entry.setDate(scheduleObj.getString("date"));
                            }
                            if(scheduleObj.has("type")) {
                                entry.setType(scheduleObj.getString("type"));
                            }
                            // The days and dates arrays must hold integers. A bad element throws,
                            // and because one try covers the whole schedule, later fields such as
                            // dates and time are skipped. Date and type that were already set are
                            // kept.
                            if(scheduleObj.has("days")) {
                                ArrayList<Integer> days = new ArrayList<>();
                                JSONArray daysObj = scheduleObj.getJSONArray("days");
                                for(int k=0; k<daysObj.length(); k++)
                                {
                                    days.add(daysObj.getInt(k));
                                }
                                entry.setDays(days);
                            }

                            if(scheduleObj.has("dates")) {
                                ArrayList<Integer> dates = new ArrayList<>();
                                JSONArray datesObj = scheduleObj.getJSONArray("dates");
                                for(int k=0; k<datesObj.length(); k++)
                                {
                                    dates.add(datesObj.getInt(k));
                                }
                                entry.setDates(dates);
                            }
                            if(scheduleObj.has("time")) {
                                entry.setTime(scheduleObj.getString("time"));
                            }

                        }
                    }
                    catch(Exception e)
                    {
                        DebugLog.log(e);
                    }
                }

                // If notified cannot be read as a boolean, the error is logged and only that field
                // is skipped.
                if(jsonObj.has("notified")) {
                    try {
                        entry.setNotified(jsonObj.getBoolean("notified"));
                    }
                    catch(Exception e)
                    {
                        DebugLog.log(e);
                    }
                }

                // Elements without a non-empty id are dropped, even when all their other fields
                // parsed.
                if(entry!=null && entry.getId()!=null && entry.getId().length()>0)
                {
                    entries.add(entry);
                }
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        return entries;
    }

    /**
     * Unlike the device parser, this adds every element, including ones without id or name. An
     * error still ends the loop and returns the entries added so far.
     */
    public static ArrayList<QuwakeupGroupEntry> jsonArrayToGroupEntryList(JSONArray obj, String network)
    {
        ArrayList<QuwakeupGroupEntry> entries = new ArrayList<QuwakeupGroupEntry>();
        try
        {
            for(int i=0; i<obj.length(); i++)
            {
                QuwakeupGroupEntry entry = new QuwakeupGroupEntry();
                JSONObject jsonObj = obj.getJSONObject(i);
                if(jsonObj.has("id")) {
                    entry.setId(jsonObj.getString("id"));
                }

                if(jsonObj.has("name")) {
                    entry.setName(jsonObj.getString("name"));
                }

                if(network!=null && network.length()>0) {
                    entry.setNetwork(network);
                }

                entries.add(entry);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        return entries;

    }

    /**
     * The match is case-sensitive and may fall anywhere in the model name: a name containing "QWU"
     * gives true, "qwu" gives false, and a null server or model name gives false.
     */
    public static boolean isQuWakeUpDevice(QCL_Server server)
    {
        if(server==null || server.getModelName()==null)
        {
            return false;
        }
        else
        {
            return server.getModelName().contains(TYPE_QUWAKEUP);
        }
    }

    /**
     * Builds the same headers without a Content-Type.
     */
    public static HashMap<String, String> generateRequestProperty(QtsHttpSession qtsHttpSession)
    {
        return generateRequestProperty(qtsHttpSession, false);
    }
    public static HashMap<String, String> generateRequestProperty(QtsHttpSession qtsHttpSession, boolean needContentType)
    {
        HashMap<String, String> headerMap = new HashMap<>();
        try {
            // If qtsHttpSession is null, the exception is logged and an empty map is returned.
            headerMap.put("Authorization", "Bearer "+qtsHttpSession.getSID());
            if(needContentType)
            {
                // Added only when the caller asks for it, for requests that send a JSON body.
                headerMap.put("Content-Type", "application/json;charset=utf-8");
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        return headerMap;
    }

}
