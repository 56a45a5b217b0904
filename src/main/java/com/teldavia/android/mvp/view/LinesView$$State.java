/*
 * Keeps the lines screen in step with its presenter by turning each LinesView call into a command
 * that is queued and then forwarded to every attached view. Calls made while no view is attached
 * stay queued, and restoreState replays them to a view that attaches later. During that replay,
 * each command's apply repeats the original call with its saved arguments. The load lifecycle
 * calls each have their own tag under AddToEndSingleStrategy, so the queue can hold one of each at
 * once, ordered by when each was last called.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

import java.util.Iterator;
import java.util.Set;

public class LinesView$$State
  extends MvpViewState<LinesView>
  implements LinesView
{
  /**
   * Shared by all methods and inner commands below; it is the only record of calls made while
   * views were detached.
   */
  private ViewCommands<LinesView> mViewCommands = new ViewCommands<>();
  
  @Override
  public void restoreState(LinesView view, Set<ViewCommand<LinesView>> currentState)
  {
    // When nothing has been called yet, a newly attached view gets no replay.
    if (!this.mViewCommands.isEmpty()) {
      this.mViewCommands.reapply(view, currentState);
    }
  }
  
  @Override
  public void startLoadLines()
  {
    // Carries no arguments, so queuing it only records that loading began.
    StartLoadLinesCommand startLoadLinesCommand = new StartLoadLinesCommand();
    this.mViewCommands.beforeApply(startLoadLinesCommand);
    // If no views are attached, the call ends after queuing, without reaching any view or
    // afterApply.
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        getCurrentState(view).add(startLoadLinesCommand);
        view.startLoadLines();
      }
      this.mViewCommands.afterApply(startLoadLinesCommand);
    }
  }
  
  @Override
  public void failedLoadLines(ErrorType errorType, BaseServerEvent event)
  {
    // Example: failedLoadLines, then startLoadLines, then failedLoadLines again leaves the queue
    // as start followed by the second failure, so a restored view sees loading start and then the
    // latest error, not the first.
    FailedLoadLinesCommand failedLoadLinesCommand = new FailedLoadLinesCommand(errorType, event);
    this.mViewCommands.beforeApply(failedLoadLinesCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        // Marked per view before the call, whereas apply marks it after the call during replay.
        getCurrentState(view).add(failedLoadLinesCommand);
        view.failedLoadLines(errorType, event);
      }
      this.mViewCommands.afterApply(failedLoadLinesCommand);
    }
  }
  
  @Override
  public void successLoadLines()
  {
    SuccessLoadLinesCommand successLoadLinesCommand = new SuccessLoadLinesCommand();
    this.mViewCommands.beforeApply(successLoadLinesCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        getCurrentState(view).add(successLoadLinesCommand);
        view.successLoadLines();
      }
      this.mViewCommands.afterApply(successLoadLinesCommand);
    }
  }
  
  @Override
  public void emptyLinesLoaded(String emptyText)
  {
    // emptyText is captured at call time and reused unchanged on every replay.
    EmptyLinesLoadedCommand emptyLinesLoadedCommand = new EmptyLinesLoadedCommand(emptyText);
    this.mViewCommands.beforeApply(emptyLinesLoadedCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        getCurrentState(view).add(emptyLinesLoadedCommand);
        view.emptyLinesLoaded(emptyText);
      }
      this.mViewCommands.afterApply(emptyLinesLoadedCommand);
    }
  }
  
  @Override
  public void onLineSelected(int position)
  {
    // position travels with the command, and repeated selections leave only the last position
    // queued.
    OnLineSelectedCommand onLineSelectedCommand = new OnLineSelectedCommand(position);
    this.mViewCommands.beforeApply(onLineSelectedCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        getCurrentState(view).add(onLineSelectedCommand);
        view.onLineSelected(position);
      }
      this.mViewCommands.afterApply(onLineSelectedCommand);
    }
  }
  
  @Override
  public void onGameRangeSelected(int position)
  {
    // Game range selection has a tag separate from line selection, so the last position of each is
    // replayed.
    OnGameRangeSelectedCommand onGameRangeSelectedCommand = new OnGameRangeSelectedCommand(position);
    this.mViewCommands.beforeApply(onGameRangeSelectedCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        getCurrentState(view).add(onGameRangeSelectedCommand);
        view.onGameRangeSelected(position);
      }
      this.mViewCommands.afterApply(onGameRangeSelectedCommand);
    }
  }
  
  @Override
  public void hideProgress()
  {
    // hideProgress does not remove startLoadLines from the queue because their tags differ, so a
    // restored view replays both in the order they were last called.
    HideProgressCommand hideProgressCommand = new HideProgressCommand();
    this.mViewCommands.beforeApply(hideProgressCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LinesView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LinesView view = iterator.next();
        
        getCurrentState(view).add(hideProgressCommand);
        view.hideProgress();
      }
      this.mViewCommands.afterApply(hideProgressCommand);
    }
  }
  
  public class EmptyLinesLoadedCommand
    extends ViewCommand<LinesView>
  {
    public final String emptyText;
    
    EmptyLinesLoadedCommand(String emptyText)
    {
      super("emptyLinesLoaded", AddToEndSingleStrategy.class);
      this.emptyText = emptyText;
    }
    
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.emptyLinesLoaded(this.emptyText);
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  /**
   * Holds the error kind and the server event by reference, so a replay hands the view the same
   * event object the live call passed.
   */
  public class FailedLoadLinesCommand
    extends ViewCommand<LinesView>
  {
    public final ErrorType errorType;
    public final BaseServerEvent event;
    
    FailedLoadLinesCommand(ErrorType errorType, BaseServerEvent event)
    {
      super("failedLoadLines", AddToEndSingleStrategy.class);
      this.errorType = errorType;
      this.event = event;
    }
    
    /**
     * Replay path: calls the view with the saved arguments, then records the command in that
     * view's current state.
     */
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.failedLoadLines(this.errorType, this.event);
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class HideProgressCommand
    extends ViewCommand<LinesView>
  {
    HideProgressCommand()
    {
      super("hideProgress", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.hideProgress();
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class OnGameRangeSelectedCommand
    extends ViewCommand<LinesView>
  {
    public final int position;
    
    OnGameRangeSelectedCommand(int position)
    {
      super("onGameRangeSelected", AddToEndSingleStrategy.class);
      this.position = position;
    }
    
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.onGameRangeSelected(this.position);
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class OnLineSelectedCommand
    extends ViewCommand<LinesView>
  {
    public final int position;
    
    OnLineSelectedCommand(int position)
    {
      super("onLineSelected", AddToEndSingleStrategy.class);
      this.position = position;
    }
    
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.onLineSelected(this.position);
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  /**
   * Has no fields, so every startLoadLines call queues an identical command that replaces the
   * previous one.
   */
  public class StartLoadLinesCommand
    extends ViewCommand<LinesView>
  {
    StartLoadLinesCommand()
    {
      super("startLoadLines", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.startLoadLines();
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class SuccessLoadLinesCommand
    extends ViewCommand<LinesView>
  {
    SuccessLoadLinesCommand()
    {
      super("successLoadLines", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(LinesView mvpView)
    {
      mvpView.successLoadLines();
      LinesView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
}
