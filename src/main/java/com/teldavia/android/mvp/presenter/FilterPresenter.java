/*
 * Edits the news-list filter. It loads FilterData from shared preferences at construction and
 * keeps a second instance as a baseline. User choices (followed-only, player position, excluded
 * sources) go into the working instance, subject to login and pro checks read from ConfigManager,
 * and save writes them back to preferences. checkIfFilterSettingsChanged compares the working
 * instance against the baseline. The builders produce sport-prefixed strings from the working
 * instance. Each change asks the view to re-check the save button.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.eventbus.NeedShowProRequiredDialogEvent;
import com.teldavia.android.model.NewsSourceState;
import com.teldavia.android.mvp.view.NewsFilterView;
import com.teldavia.android.utils.FilterData;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

@InjectViewState
public class FilterPresenter extends BasePresenter<NewsFilterView> {

    private static String TAG = FilterPresenter.class.getSimpleName();
    private String selectedPositionDisplayName;
    private String selectedPositionFilterName;
    private ArrayList<NewsSourceState> selectedNewsSources;
    private FilterData filterData;
    private FilterData defaultFilterData;
    private Context mContext;

    public FilterPresenter(Context context) {
        this.mContext = context;
        initFilterDataFromPrefs();
    }

    public FilterData getFilterData() {
        return filterData;
    }

    public String getSelectedPositionFilterName() {
        return selectedPositionFilterName;
    }

    public String getSelectedPositionDisplayName() {
        return selectedPositionDisplayName;
    }

    public void setSelectedPositionDisplayName(String selectedPositionDisplayName) {
        this.selectedPositionDisplayName = selectedPositionDisplayName;
    }

    public ArrayList<NewsSourceState> getSelectedNewsSources() {
        return selectedNewsSources;
    }

    private boolean isRestrictFollowedToPro() {
        return ConfigManager.getInstance().getAppConfigNewsList()
                .isRestrictFollowedNewslistToPro();
    }

    private boolean isPro() {
        return ConfigManager.getInstance().getProConfig().isPro();
    }

    /**
     * The baseline is not refreshed here, so change detection still compares against the values
     * loaded by initFilterDataFromPrefs.
     */
    public void save() {
        SharedPreference.saveNewsFilterData(mContext, filterData);
        getViewState().onFilterDataSaved();
    }

    // news sources
    public void setFilterExcludedSources(ArrayList<NewsSourceState> newsSources) {
        // The whole excluded list is replaced, and every unchecked source becomes excluded. For
        // example, A checked and B unchecked gives ["B"].
        ArrayList<String> mExcludedNewsSources = new ArrayList<String>();
        for (NewsSourceState newsSourceState: newsSources ) {
            // add only not checked items
            if (!newsSourceState.isChecked()) {
                mExcludedNewsSources.add(newsSourceState.getNewsSource().getSourceName());
            }
        }
        filterData.setExcludedSources(mExcludedNewsSources);
        getViewState().onSelectedNewsSource();
        getViewState().checkSaveButtonState();
    }

    // show followed news
    public void selectNews(boolean isFollowedNews) {
        // Followed-only requires login, and also pro when the config restricts it. The login
        // prompt returns early and skips checkSaveButtonState, while the pro dialog still reaches
        // it with filterData unchanged.
        if (isFollowedNews) {
            if (!LoginUtils.isLoggedIn(mContext)) {
                getViewState().askLogin();
                return;
            }

            if (isRestrictFollowedToPro()) {
                if (!isPro()) {
                    getViewState().showProRequiredDialog();
                } else {
                    filterData.setOnlyFollowPlayers(true);
                    getViewState().onSelectedFollowedNewsOnly();
                }
            } else {
                filterData.setOnlyFollowPlayers(true);
                getViewState().onSelectedFollowedNewsOnly();
            }
        } else {
            filterData.setOnlyFollowPlayers(false);
            getViewState().onSelectedAllNews();
        }
        getViewState().checkSaveButtonState();
    }

    // player position
    public void selectPlayerPosition(String selectedPosition) {
        // The name is recorded even when the login or pro check fails, so it can differ from
        // filterData's position. The save-button check runs only for logged-in users.
        selectedPositionFilterName = selectedPosition;
        if (!LoginUtils.isLoggedIn(mContext)) {
            getViewState().askLogin();
        } else {
            if (!isPro()) {
                getViewState().showProRequiredDialog();
            } else {
                filterData.setSelectedPlayerPosition(selectedPosition);

                getViewState().onSelectedPlayerPosition();
            }
            getViewState().checkSaveButtonState();
        }
    }

    public void initFilterDataFromPrefs() {
        // Fetching local filter data from shared preferences
        filterData = SharedPreference.getNewsFilterData(mContext);
        // The baseline is built through FilterData's copy constructor from the freshly loaded
        // data.
        defaultFilterData  = new FilterData(filterData);
    }

    /**
     * Builds a single "sport.position" entry. For example, sport "s" and position "P" give "s.P".
     */
    public String buildCommaSeparatedPositions() {
        // active sport identifier name which will be base for positions list
        String activeSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        // positions string looks like "sport.position"
        StringBuilder positionsBuilder = new StringBuilder((activeSport)).append(".")
                .append(filterData.getSelectedPlayerPosition());
        return positionsBuilder.toString();
    }

    public String buildCommaSeparatedDeselectedSources() {
        // active sport identifier name
        String activeSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        // A null list returns null, and an empty list returns "[]". For example, sport "s" with
        // sources "A" and "B" gives "[s.A, s.B]".
        ArrayList<String> excludedSources = filterData.getExcludedSources();
        if (excludedSources == null) {
            return null;
        } else {
            StringBuilder newsSourcesBuilder = new StringBuilder("[");
            for(int i = 0 ; i < excludedSources.size(); i++ ) {
                newsSourcesBuilder.append(activeSport).append(".").append(excludedSources.get(i));
                if (i != excludedSources.size()-1 ) {
                    newsSourcesBuilder.append(",").append(" ");
                }
            }
            newsSourcesBuilder.append("]");
            return newsSourcesBuilder.toString();
        }
    }

    // returns true, if filter settings changed
    public boolean checkIfFilterSettingsChanged() {
        // Fields are compared in order: follow flag, then position, then comma-separated excluded
        // sources, and the first difference returns true. A null selected position in the working
        // instance throws NullPointerException.
        if (filterData.isOnlyFollowPlayers() != defaultFilterData.isOnlyFollowPlayers()) {
            return true;
        } else if (!filterData.getSelectedPlayerPosition()
                .equals(defaultFilterData.getSelectedPlayerPosition())) {
            return true;
        } else {
            // comparing comma separated excluded sources
            return !filterData.getCommaSeparatedExcludedSources()
                    .equals(defaultFilterData.getCommaSeparatedExcludedSources());
        }
    }

    // external event bus
    @Subscribe
    public void onNeedShowProRequiredDialog(NeedShowProRequiredDialogEvent event) {
        // Turns a bus request into the same pro dialog that the local checks show.
        getViewState().showProRequiredDialog();
    }
}
