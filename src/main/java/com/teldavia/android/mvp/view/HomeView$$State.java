/*
 * Records each HomeView call as a command object, so the presenter can drive the home screen while
 * no view is attached and the recorded calls can be replayed when a view returns. Each public
 * method builds its command and passes it to the shared mViewCommands queue through beforeApply.
 * Only when views are attached does it then mark the command in each view's current state, call
 * the view, and finish with afterApply. restoreState feeds the queue back to a returning view, and
 * each command's apply repeats the call and marks itself in that view's state. All seven commands
 * use AddToEndSingleStrategy, so the queue keeps only the latest command for each method tag.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.mvp.utils.NewsFeedType;

import java.util.Iterator;
import java.util.Set;

public class HomeView$$State
  extends MvpViewState<HomeView>
  implements HomeView
{
  /**
   * Queue shared by every method below; it outlives any single attached view and is the only
   * source restoreState replays from.
   */
  private ViewCommands<HomeView> mViewCommands = new ViewCommands<>();
  
  /**
   * reapply receives the set of commands this view has already received, so it can tell those
   * apart from queued commands still to be delivered.
   */
  @Override
  public void restoreState(HomeView view, Set<ViewCommand<HomeView>> currentState)
  {
    // An empty queue means no call has been made yet, so the view gets no replay.
    if (!this.mViewCommands.isEmpty()) {
      this.mViewCommands.reapply(view, currentState);
    }
  }
  
  @Override
  public void showNewsFeed(NewsFeedType newsFeedType)
  {
    // The command is queued before any view sees it, so a call made with no view attached is kept
    // and delivered on the next restoreState.
    ShowNewsFeedCommand showNewsFeedCommand = new ShowNewsFeedCommand(newsFeedType);
    this.mViewCommands.beforeApply(showNewsFeedCommand);
    // With no attached views the method stops here, after queuing but without calling afterApply.
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        // The view is marked as having received the command before its method runs, so its current
        // state already lists the command during the call.
        getCurrentState(view).add(showNewsFeedCommand);
        view.showNewsFeed(newsFeedType);
      }
      // afterApply runs once, after every attached view has been called.
      this.mViewCommands.afterApply(showNewsFeedCommand);
    }
  }
  
  @Override
  public void showResourceCenter()
  {
    ShowResourceCenterCommand showResourceCenterCommand = new ShowResourceCenterCommand();
    this.mViewCommands.beforeApply(showResourceCenterCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        getCurrentState(view).add(showResourceCenterCommand);
        view.showResourceCenter();
      }
      this.mViewCommands.afterApply(showResourceCenterCommand);
    }
  }
  
  @Override
  public void askToLogin()
  {
    AskToLoginCommand askToLoginCommand = new AskToLoginCommand();
    this.mViewCommands.beforeApply(askToLoginCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        getCurrentState(view).add(askToLoginCommand);
        view.askToLogin();
      }
      this.mViewCommands.afterApply(askToLoginCommand);
    }
  }
  
  @Override
  public void showProRequiredDialog()
  {
    ShowProRequiredDialogCommand showProRequiredDialogCommand = new ShowProRequiredDialogCommand();
    this.mViewCommands.beforeApply(showProRequiredDialogCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        getCurrentState(view).add(showProRequiredDialogCommand);
        view.showProRequiredDialog();
      }
      this.mViewCommands.afterApply(showProRequiredDialogCommand);
    }
  }
  
  @Override
  public void showProExpiredDialog()
  {
    ShowProExpiredDialogCommand showProExpiredDialogCommand = new ShowProExpiredDialogCommand();
    this.mViewCommands.beforeApply(showProExpiredDialogCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        getCurrentState(view).add(showProExpiredDialogCommand);
        view.showProExpiredDialog();
      }
      this.mViewCommands.afterApply(showProExpiredDialogCommand);
    }
  }
  
  @Override
  public void selectTab(int index)
  {
    // Example: selectTab(2) followed by selectTab(0) leaves only the index 0 command queued under
    // the selectTab tag, so a view attaching afterward receives selectTab(0) once.
    SelectTabCommand selectTabCommand = new SelectTabCommand(index);
    this.mViewCommands.beforeApply(selectTabCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        getCurrentState(view).add(selectTabCommand);
        view.selectTab(index);
      }
      this.mViewCommands.afterApply(selectTabCommand);
    }
  }
  
  @Override
  public void setSpinnerSelection(int index)
  {
    // setSpinnerSelection has its own tag, so a queued spinner index and a queued tab index are
    // both kept and replayed independently.
    SetSpinnerSelectionCommand setSpinnerSelectionCommand = new SetSpinnerSelectionCommand(index);
    this.mViewCommands.beforeApply(setSpinnerSelectionCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<HomeView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        HomeView view = iterator.next();
        
        getCurrentState(view).add(setSpinnerSelectionCommand);
        view.setSpinnerSelection(index);
      }
      this.mViewCommands.afterApply(setSpinnerSelectionCommand);
    }
  }
  
  /**
   * Takes no arguments, so every instance is alike and only the tag decides which one stays
   * queued.
   */
  public class AskToLoginCommand
    extends ViewCommand<HomeView>
  {
    AskToLoginCommand()
    {
      super("askToLogin", AddToEndSingleStrategy.class);
    }
    
    /**
     * This is the replay path: it calls the view first and then records itself in that view's
     * current state, the reverse of the order the live askToLogin call uses.
     */
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.askToLogin();
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class SetSpinnerSelectionCommand
    extends ViewCommand<HomeView>
  {
    public final int index;
    
    SetSpinnerSelectionCommand(int index)
    {
      super("setSpinnerSelection", AddToEndSingleStrategy.class);
      this.index = index;
    }
    
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.setSpinnerSelection(this.index);
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class SelectTabCommand
    extends ViewCommand<HomeView>
  {
    public final int index;
    
    SelectTabCommand(int index)
    {
      super("selectTab", AddToEndSingleStrategy.class);
      this.index = index;
    }
    
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.selectTab(this.index);
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  /**
   * Keeps the NewsFeedType given to showNewsFeed, so a view that attaches later is given the same
   * value, stored as passed, null included.
   */
  public class ShowNewsFeedCommand
    extends ViewCommand<HomeView>
  {
    public final NewsFeedType newsFeedType;
    
    ShowNewsFeedCommand(NewsFeedType newsFeedType)
    {
      super("showNewsFeed", AddToEndSingleStrategy.class);
      this.newsFeedType = newsFeedType;
    }
    
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.showNewsFeed(this.newsFeedType);
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  /**
   * The pro-expired and pro-required dialogs use separate tags, so queuing one does not drop the
   * other, and both are replayed in the order they were last called.
   */
  public class ShowProExpiredDialogCommand
    extends ViewCommand<HomeView>
  {
    ShowProExpiredDialogCommand()
    {
      super("showProExpiredDialog", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.showProExpiredDialog();
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class ShowProRequiredDialogCommand
    extends ViewCommand<HomeView>
  {
    ShowProRequiredDialogCommand()
    {
      super("showProRequiredDialog", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.showProRequiredDialog();
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class ShowResourceCenterCommand
    extends ViewCommand<HomeView>
  {
    ShowResourceCenterCommand()
    {
      super("showResourceCenter", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(HomeView mvpView)
    {
      mvpView.showResourceCenter();
      HomeView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
}
