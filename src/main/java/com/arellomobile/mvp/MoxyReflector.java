/*
 * Answers Moxy's lookups from three static maps that the static initializer fills once and that
 * nothing writes to afterwards: presenter class to a view-state factory, holder class to its
 * binder list, and strategy class to a shared strategy. Each public method is one map get keyed by
 * the exact Class object. An unregistered class, including a subclass of a registered one,
 * therefore gets null. Adding a presenter or a holder means adding one put in the initializer. The
 * three maps are independent, so no call order between the lookups matters.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;
import com.teldavia.android.mvp.presenter.AdsPresenter;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.ExpertsPresenter;
import com.teldavia.android.mvp.presenter.FilterPresenter;
import com.teldavia.android.mvp.presenter.FollowedPlayersPresenter;
import com.teldavia.android.mvp.presenter.LinesPresenter;
import com.teldavia.android.mvp.presenter.LoginPresenter;
import com.teldavia.android.mvp.presenter.NewsFeedPresenter;
import com.teldavia.android.mvp.presenter.PlayerProfilePresenter;
import com.teldavia.android.mvp.presenter.PlayersScreenPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.presenter.ProfileEditPresenter;
import com.teldavia.android.mvp.presenter.ProfilePresenter;
import com.teldavia.android.mvp.presenter.SignUpPresenter;
import com.teldavia.android.mvp.view.AdsView$$State;
import com.teldavia.android.mvp.view.CommentsView$$State;
import com.teldavia.android.mvp.view.ExpertsView$$State;
import com.teldavia.android.mvp.view.FollowedPlayersView$$State;
import com.teldavia.android.mvp.view.LinesView$$State;
import com.teldavia.android.mvp.view.LoginView$$State;
import com.teldavia.android.mvp.view.NewsFeedView$$State;
import com.teldavia.android.mvp.view.NewsFilterView$$State;
import com.teldavia.android.mvp.view.PlayerProfileView$$State;
import com.teldavia.android.mvp.view.PlayersScreenView$$State;
import com.teldavia.android.mvp.view.PredictionBarView$$State;
import com.teldavia.android.mvp.view.ProfileEditView$$State;
import com.teldavia.android.mvp.view.ProfileView$$State;
import com.teldavia.android.mvp.view.SignUpView$$State;
import com.teldavia.android.ui.activity.ExpertsActivity;
import com.teldavia.android.ui.activity.ExpertsActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.FavoriteActivity;
import com.teldavia.android.ui.activity.FavoriteActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.LinesActivity;
import com.teldavia.android.ui.activity.LinesActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.NewsFilterActivity;
import com.teldavia.android.ui.activity.NewsFilterActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.PlayerlineLoginActivity;
import com.teldavia.android.ui.activity.PlayerlineLoginActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.PlayerlineSignupActivity;
import com.teldavia.android.ui.activity.PlayerlineSignupActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.PlayersScreenActivity;
import com.teldavia.android.ui.activity.PlayersScreenActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.activity.ProfileActivity$$PresentersBinder;
import com.teldavia.android.ui.activity.ProfileEditActivity;
import com.teldavia.android.ui.activity.ProfileEditActivity$$PresentersBinder;
import com.teldavia.android.ui.fragment.NewsFeedFragment;
import com.teldavia.android.ui.fragment.NewsFeedFragment$$PresentersBinder;
import com.teldavia.android.ui.fragment.NewsItemFragment;
import com.teldavia.android.ui.fragment.NewsItemFragment$$PresentersBinder;
import com.teldavia.android.ui.fragment.PlayerProfileFragment;
import com.teldavia.android.ui.fragment.PlayerProfileFragment$$PresentersBinder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry Moxy 1.4.6 looks up at run time, in the form moxy-compiler generates; written by hand
 * because no annotation processor runs in this build. Moxy calls:
 * <ul>
 * <li>new MoxyReflector() once, as a probe that the registry exists;</li>
 * <li>getViewState(presenterClass) from every MvpPresenter constructor: a new view state for each
 * presenter instance, or null;</li>
 * <li>getPresenterBinders(class) for the class holding @InjectPresenter fields, then for each
 * superclass until one answers non-null: null means "no binders here";</li>
 * <li>getStrategy(strategyClass) for each command: null lets Moxy create the strategy itself.</li>
 * </ul>
 * A new presenter needs its view state here; a new @InjectPresenter holder needs its binder here.
 */
public final class MoxyReflector {

    /**
     * A factory rather than a stored object, so every lookup can build a fresh view state; storing
     * one state per presenter class would hand the same object to every presenter instance of that
     * class.
     */
    private interface ViewStateProvider {
        MvpViewState<?> getViewState();
    }

    /**
     * Fourteen entries, one per presenter class; each value builds the $$State of the view type
     * that presenter works with.
     */
    private static final Map<Class<?>, ViewStateProvider> sViewStateProviders = new HashMap<>();
    /**
     * Each list holds one binder created in the static initializer, and every lookup returns that
     * same object, so one binder instance serves all instances of its holder class; Arrays.asList
     * makes the list fixed-size.
     */
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    /**
     * Typed Object, but every value is a StateStrategy keyed by its own runtime class.
     */
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static {
        // presenter class -> a new $$State of the view its MvpPresenter<V> names
        sViewStateProviders.put(AdsPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                // Built anew on each call, so two AdsPresenter instances never share a view state.
                return new AdsView$$State();
            }
        });
        sViewStateProviders.put(CommentsPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new CommentsView$$State();
            }
        });
        sViewStateProviders.put(ExpertsPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new ExpertsView$$State();
            }
        });
        // The key and state names differ here: FilterPresenter gets NewsFilterView$$State, because
        // the pairing follows the view type rather than the presenter's name.
        sViewStateProviders.put(FilterPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new NewsFilterView$$State();
            }
        });
        sViewStateProviders.put(FollowedPlayersPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new FollowedPlayersView$$State();
            }
        });
        sViewStateProviders.put(LinesPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new LinesView$$State();
            }
        });
        sViewStateProviders.put(LoginPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new LoginView$$State();
            }
        });
        sViewStateProviders.put(NewsFeedPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new NewsFeedView$$State();
            }
        });
        sViewStateProviders.put(PlayerProfilePresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new PlayerProfileView$$State();
            }
        });
        sViewStateProviders.put(PlayersScreenPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new PlayersScreenView$$State();
            }
        });
        sViewStateProviders.put(PredictionBarPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new PredictionBarView$$State();
            }
        });
        sViewStateProviders.put(ProfileEditPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new ProfileEditView$$State();
            }
        });
        sViewStateProviders.put(ProfilePresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new ProfileView$$State();
            }
        });
        sViewStateProviders.put(SignUpPresenter.class, new ViewStateProvider() {
            @Override
            public MvpViewState<?> getViewState() {
                return new SignUpView$$State();
            }
        });

        // class holding @InjectPresenter fields -> its binders
        sPresenterBinders.put(ExpertsActivity.class,
                Arrays.<Object>asList(new ExpertsActivity$$PresentersBinder()));
        sPresenterBinders.put(FavoriteActivity.class,
                Arrays.<Object>asList(new FavoriteActivity$$PresentersBinder()));
        sPresenterBinders.put(LinesActivity.class,
                Arrays.<Object>asList(new LinesActivity$$PresentersBinder()));
        sPresenterBinders.put(NewsFilterActivity.class,
                Arrays.<Object>asList(new NewsFilterActivity$$PresentersBinder()));
        sPresenterBinders.put(PlayerlineLoginActivity.class,
                Arrays.<Object>asList(new PlayerlineLoginActivity$$PresentersBinder()));
        sPresenterBinders.put(PlayerlineSignupActivity.class,
                Arrays.<Object>asList(new PlayerlineSignupActivity$$PresentersBinder()));
        sPresenterBinders.put(PlayersScreenActivity.class,
                Arrays.<Object>asList(new PlayersScreenActivity$$PresentersBinder()));
        sPresenterBinders.put(ProfileActivity.class,
                Arrays.<Object>asList(new ProfileActivity$$PresentersBinder()));
        sPresenterBinders.put(ProfileEditActivity.class,
                Arrays.<Object>asList(new ProfileEditActivity$$PresentersBinder()));
        // Fragment holders go in the same map as activities. Keys match by exact class, so a
        // subclass of one of these holders is found only when Moxy walks up to the registered
        // superclass.
        sPresenterBinders.put(NewsFeedFragment.class,
                Arrays.<Object>asList(new NewsFeedFragment$$PresentersBinder()));
        sPresenterBinders.put(NewsItemFragment.class,
                Arrays.<Object>asList(new NewsItemFragment$$PresentersBinder()));
        sPresenterBinders.put(PlayerProfileFragment.class,
                Arrays.<Object>asList(new PlayerProfileFragment$$PresentersBinder()));

        // one shared instance per strategy (the strategies keep no state of their own)
        for (StateStrategy strategy : new StateStrategy[]{new AddToEndStrategy(), new AddToEndSingleStrategy(),
                new SingleStateStrategy(), new SkipStrategy(), new OneExecutionStateStrategy()}) {
            // Keying by getClass() makes each key the concrete strategy class, the Class object
            // Moxy passes to getStrategy. For example, AddToEndStrategy.class maps to the one
            // AddToEndStrategy built here.
            sStrategies.put(strategy.getClass(), strategy);
        }
    }

    /**
     * Returns Object, handing back the provider's MvpViewState<?> untyped; a presenter class with
     * no entry gets null and no factory runs.
     */
    public static Object getViewState(Class<?> presenterClass) {
        ViewStateProvider provider = sViewStateProviders.get(presenterClass);
        // The provider runs only after the null check, and it builds a new object each time. For
        // example, two LoginPresenter instances get two different LoginView$$State objects.
        return provider == null ? null : provider.getViewState();
    }

    /**
     * Returns the registered list itself, not a copy. An unregistered class, for example
     * App.class, gives null, which sends Moxy on to the superclass.
     */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        return sPresenterBinders.get(delegated);
    }

    /**
     * Only the five classes registered in the static initializer return an instance, the same one
     * on every call; any other strategy class gives null.
     */
    public static Object getStrategy(Class<?> strategyClass) {
        return sStrategies.get(strategyClass);
    }
}
