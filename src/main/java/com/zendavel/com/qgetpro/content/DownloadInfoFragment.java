/*
 * Shows one download task's details taken from the fragment arguments on the download_info_layout
 * screen. init reads the Bundle and fills the TextViews; any exception during setup is logged and
 * swallowed, and init still returns true. The page value selects the layout: 0 fills the finish
 * time, elapsed time, ETA, seed and peer rows, 1 hides those rows, and any other value leaves them
 * as laid out and unfilled. The remaining overrides are empty or return fixed defaults.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

public class DownloadInfoFragment extends QBU_BaseFragment{

    /**
     * Captured in init and used for the action bar title, so the title lookup expects init to have
     * run.
     */
    private Activity mActivity = null;
    @Override
    protected boolean init(ViewGroup rootView) {
        try {
            mActivity = getActivity();
            Bundle data = getArguments();
            // Without arguments every view keeps its layout default text.
            if (data!=null) {
                initViews(rootView, data);
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return true;
    }

    private void initViews(ViewGroup rootView, Bundle data){
        // getInt returns 0 when the page key is absent, so a missing key is treated like page 0.
        int page = data.getInt("page");
        String name = data.getString("name");
        String size = data.getString("size");
        String createTime = data.getString("createTime");
        String progress = data.getString("progress");
        String owner = data.getString("user");
        String src = data.getString("source");
        String finishTime = data.getString("finishTime");
        String timeElapse = data.getString("timeElapse");
        String eta = data.getString("eta");
        String seed = data.getString("seed");
        String peer = data.getString("peer");
        TextView TaskName = (TextView) rootView.findViewById(R.id.TaskName_content);
        TextView TaskSize = (TextView) rootView.findViewById(R.id.TaskSize_content);
        TextView TaskTime = (TextView) rootView.findViewById(R.id.TaskTime_content);
        TextView TaskProgress = (TextView) rootView.findViewById(R.id.TaskProgress_content);
        TextView TaskOwner = (TextView) rootView.findViewById(R.id.TaskOwner_content);
        TextView TaskSrc = (TextView) rootView.findViewById(R.id.TaskSrc_content);
        TextView FinishTime = (TextView) rootView.findViewById(R.id.finishTime_content);
        TextView TimeElapse = (TextView) rootView.findViewById(R.id.timeElapsed_content);
        TextView Eta = (TextView) rootView.findViewById(R.id.eta_content);
        TextView Seed = (TextView) rootView.findViewById(R.id.seeds_content);
        TextView Peer = (TextView) rootView.findViewById(R.id.peers_content);
        // These six fields are set for every page; a key missing from the Bundle makes getString
        // return null, which is passed to setText.
        TaskName.setText(name);
        TaskSize.setText(size);
        TaskTime.setText(createTime);
        TaskProgress.setText(progress);
        TaskOwner.setText(owner);
        TaskSrc.setText(src);

        if (page == 0) {
            FinishTime.setText(finishTime);
            TimeElapse.setText(timeElapse);
            Eta.setText(eta);
            Seed.setText(seed);
            Peer.setText(peer);
        }else if (page == 1){
            View FinishTimeLayout = rootView.findViewById(R.id.finishedTime_layout);
            View TimeElapseLayout = rootView.findViewById(R.id.timeElapsed_layout);
            View EtaLayout = rootView.findViewById(R.id.eta_layout);
            View SeedLayout = rootView.findViewById(R.id.seeds_layout);
            View PeerLayout = rootView.findViewById(R.id.peers_layout);

            FinishTimeLayout.setVisibility(View.GONE);
            TimeElapseLayout.setVisibility(View.GONE);
            EtaLayout.setVisibility(View.GONE);
            SeedLayout.setVisibility(View.GONE);
            PeerLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void deinit() {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.download_info_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        // The title comes from the rss_information string resource.
        return mActivity.getResources().getString(R.string.rss_information);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }


}
