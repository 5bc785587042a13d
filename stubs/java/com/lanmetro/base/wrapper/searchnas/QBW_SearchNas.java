// Replacement for the maker's wrapper library (not served by any registry): the "find a box" page.
// It lists the boxes that answer the LAN finder query (com.zendavel.common.udpsearch, UDP port 8097)
// within the search's wait, opens the edit page for a found box or for a box added by hand, and links
// to about, region and cloud ID sign-in.
package com.lanmetro.base.wrapper.searchnas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.udpsearch.ServerDeviceItem;
import com.zendavel.common.udpsearch.UDPControllPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base page that lists the boxes found on the LAN. Subclasses supply the edit, about, icon and
 * background hooks, and the optional pages and flags default to off. On creation it wires the list
 * and the buttons, then asks for any listed permissions and starts a search whether they are
 * granted or denied. The search runs on a worker thread that polls the finder every 200 ms for 10
 * s. It posts a new list to the UI thread whenever the count changes, and once more at the end,
 * when mSearching is cleared.
 */
public abstract class QBW_SearchNas extends QBU_Toolbar {

    /** How long a search listens for answers (as the app's older search page waits). */
    private static final long SEARCH_WAIT_MS = 10000;
    private static final long SEARCH_POLL_MS = 200;

    private static final int MENU_ABOUT = 1;
    private static final int MENU_REGION = 2;
    private static final int MENU_QID_LOGIN = 3;

    protected final ArrayList<QCL_Server> mFoundServers = new ArrayList<>();
    protected BaseAdapter mServerListAdapter = null;
    private TextView mStatus = null;
    private boolean mSearching = false;

    /** Opens the edit page for a found box, or for a new one when server is null. */
    protected abstract void goToEditNASPage(QCL_Server server);

    protected abstract Class<?> getServerEditPageClass();

    protected abstract Class<?> getAboutPageClass();

    protected abstract int getIDimgIcon();

    protected abstract int getServerStateBackground();

    protected abstract int getBottomBottonStateBackground();

    protected Class<?> getNasInitActivityClass() {
        return null;
    }

    protected Class<?> getStartupWizardPageClass() {
        return null;
    }

    protected Class<?> getQidLoginPageClass() {
        return null;
    }

    protected boolean isNeedQidLogin() {
        return false;
    }

    protected Class<?> getRegionSettingPageClass() {
        return null;
    }

    protected boolean isEndOfLifeApp() {
        return false;
    }

    protected boolean isEndOfServiceApp() {
        return false;
    }

    /** Permission codes (QBU_DynamicPermission) asked for before searching; null asks none. */
    protected ArrayList<Integer> getDynamicPermissionList() {
        return null;
    }

    protected boolean isSupportScanDeviceQrCode() {
        return false;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.baseui_search_nas;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_search_nas_title);
        setActionBarDisplayHomeAsUpEnabled(true);
        ImageView icon = findViewById(R.id.baseui_search_nas_icon);
        if (getIDimgIcon() != 0) {
            icon.setImageResource(getIDimgIcon());
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView notice = findViewById(R.id.baseui_search_nas_notice);
        if (isEndOfLifeApp() || isEndOfServiceApp()) {
            notice.setText(isEndOfLifeApp() ? R.string.baseui_search_nas_end_of_life : R.string.baseui_search_nas_end_of_service);
            notice.setVisibility(View.VISIBLE);
        }
        mStatus = findViewById(R.id.baseui_search_nas_status);
        ListView list = findViewById(R.id.baseui_search_nas_list);
        mServerListAdapter = new ServerAdapter();
        list.setAdapter(mServerListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToEditNASPage(mFoundServers.get(position));
            }
        });
        Button again = findViewById(R.id.baseui_search_nas_again);
        Button manual = findViewById(R.id.baseui_search_nas_manual);
        if (getBottomBottonStateBackground() != 0) {
            again.setBackgroundResource(getBottomBottonStateBackground());
            manual.setBackgroundResource(getBottomBottonStateBackground());
        }
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEditNASPage(null);
            }
        });
        askPermissionsAndSearch();
        return true;
    }

    private void askPermissionsAndSearch() {
        ArrayList<Integer> permissions = getDynamicPermissionList();
        if (permissions == null || permissions.isEmpty()) {
            startSearch();
            return;
        }
        QBU_DynamicPermission permission = new QBU_DynamicPermission(this, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                startSearch();
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
                startSearch();
            }
        });
        setQbuDynamicPermission(permission);
        permission.checkPermission(permissions);
    }

    /**
     * Sends the finder query and lists the boxes as their answers come in; when the wait is over
     * the finder stops and an empty list shows the "none found" text.
     */
    protected void startSearch() {
        // A tap on search again during a running search does nothing. mSearching is cleared only
        // on the UI thread, after the final result is shown.
        if (mSearching) {
            return;
        }
        mSearching = true;
        mFoundServers.clear();
        mServerListAdapter.notifyDataSetChanged();
        mStatus.setText(R.string.baseui_search_nas_searching);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UDPControllPoint finder = new UDPControllPoint();
                int shown = 0;
                try {
                    finder.start();
                    // This loop makes fifty sleeps of 200 ms. An exception, such as an interrupt,
                    // ends it early and is only logged, so the final list is still taken and
                    // shown.
                    for (long waited = 0; waited < SEARCH_WAIT_MS; waited += SEARCH_POLL_MS) {
                        Thread.sleep(SEARCH_POLL_MS);
                        final List<QCL_Server> servers = toServers(finder.getDeviceList());
                        // Only the count is compared. An answer that replaces another without
                        // changing the count shows up only in the final result.
                        if (servers.size() != shown) {
                            shown = servers.size();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSearchResult(servers);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                final List<QCL_Server> servers = toServers(finder.getDeviceList());
                finder.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearching = false;
                        showSearchResult(servers);
                    }
                });
            }
        }).start();
    }

    /** A box for each finder answer: its name, model, the address it answered from and its web port. */
    private static List<QCL_Server> toServers(List<ServerDeviceItem> items) {
        List<QCL_Server> servers = new ArrayList<>();
        for (ServerDeviceItem item : new ArrayList<>(items)) {
            QCL_Server server = new QCL_Server();
            server.setName(item.getServerName());
            server.setModelName(item.getModelName());
            server.setHost(item.getLocalAddress());
            // The answer's web port is the box's port on the local network, whichever port
            // setting (automatic or typed) the edit page reads.
            String port = String.valueOf(item.getAdminPortNumber());
            server.setPort(port);
            server.setSystemPort(port);
            server.setInternalHttpPort(item.getAdminPortNumber());
            server.setUserInputInternalPort(port);
            server.setUserInputExternalPort(port);
            if (item.getMacByIndex(0) != null) {
                server.setMAC0(macToString(item.getMacByIndex(0)));
            }
            servers.add(server);
        }
        return servers;
    }

    private static String macToString(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Masking with 0xff prints a signed byte such as -1 as FF, so the bytes {0, -1} give
            // "00:FF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Shows the given boxes as the search result. */
    private void showSearchResult(List<QCL_Server> servers) {
        mFoundServers.clear();
        if (servers != null) {
            mFoundServers.addAll(servers);
        }
        mServerListAdapter.notifyDataSetChanged();
        if (mStatus != null) {
            mStatus.setText(mFoundServers.isEmpty() ? getString(R.string.baseui_search_nas_none)
                    : getString(R.string.baseui_search_nas_found, mFoundServers.size()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getAboutPageClass() != null) {
            menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.baseui_about_title);
        }
        if (getRegionSettingPageClass() != null) {
            menu.add(Menu.NONE, MENU_REGION, Menu.NONE, R.string.baseui_region_title);
        }
        if (isNeedQidLogin() && getQidLoginPageClass() != null) {
            menu.add(Menu.NONE, MENU_QID_LOGIN, Menu.NONE, R.string.baseui_qid_signin_title);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ABOUT:
                startActivity(new Intent(this, getAboutPageClass()));
                return true;
            case MENU_REGION:
                startActivity(new Intent(this, getRegionSettingPageClass()));
                return true;
            case MENU_QID_LOGIN:
                startActivity(new Intent(this, getQidLoginPageClass()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class ServerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFoundServers.size();
        }

        @Override
        public Object getItem(int position) {
            return mFoundServers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            QCL_Server server = mFoundServers.get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(server.getName());
            String model = server.getModelName();
            ((TextView) row.findViewById(android.R.id.text2)).setText(
                    model == null || model.isEmpty() ? server.getHost() : model + "  " + server.getHost());
            if (getServerStateBackground() != 0) {
                row.setBackgroundResource(getServerStateBackground());
            }
            return row;
        }
    }
}
