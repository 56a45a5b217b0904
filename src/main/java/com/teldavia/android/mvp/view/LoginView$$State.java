/*
 * Mirrors LoginView calls for the login screen. Each call becomes a command that is queued and
 * passed to every attached view, and restoreState replays the queue to a view that attaches later.
 * startLogin, failedLogin and showFormError use AddToEndSingleStrategy and keep their latest call
 * queued. successLogin uses SkipStrategy, so it reaches only views attached at the moment of the
 * call and is not replayed.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

import java.util.Iterator;
import java.util.Set;

public class LoginView$$State
  extends MvpViewState<LoginView>
  implements LoginView
{
  private ViewCommands<LoginView> mViewCommands = new ViewCommands<>();
  
  @Override
  public void restoreState(LoginView view, Set<ViewCommand<LoginView>> currentState)
  {
    if (!this.mViewCommands.isEmpty()) {
      this.mViewCommands.reapply(view, currentState);
    }
  }
  
  @Override
  public void startLogin()
  {
    StartLoginCommand startLoginCommand = new StartLoginCommand();
    this.mViewCommands.beforeApply(startLoginCommand);
    // With no views attached, the command is only queued and the method returns.
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LoginView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LoginView view = iterator.next();
        
        getCurrentState(view).add(startLoginCommand);
        view.startLogin();
      }
      this.mViewCommands.afterApply(startLoginCommand);
    }
  }
  
  @Override
  public void failedLogin(ErrorType errorType, BaseServerEvent event)
  {
    FailedLoginCommand failedLoginCommand = new FailedLoginCommand(errorType, event);
    this.mViewCommands.beforeApply(failedLoginCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LoginView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LoginView view = iterator.next();
        
        getCurrentState(view).add(failedLoginCommand);
        view.failedLogin(errorType, event);
      }
      this.mViewCommands.afterApply(failedLoginCommand);
    }
  }
  
  @Override
  public void showFormError(Integer error)
  {
    // error is a boxed Integer and is passed through unchanged, null included, both live and on
    // replay.
    ShowFormErrorCommand showFormErrorCommand = new ShowFormErrorCommand(error);
    this.mViewCommands.beforeApply(showFormErrorCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LoginView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LoginView view = iterator.next();
        
        getCurrentState(view).add(showFormErrorCommand);
        view.showFormError(error);
      }
      this.mViewCommands.afterApply(showFormErrorCommand);
    }
  }
  
  @Override
  public void successLogin()
  {
    // Under SkipStrategy, beforeApply leaves the queue unchanged, so calling successLogin with no
    // view attached has no lasting effect.
    SuccessLoginCommand successLoginCommand = new SuccessLoginCommand();
    this.mViewCommands.beforeApply(successLoginCommand);
    if ((this.mViews != null) && (!this.mViews.isEmpty()))
    {
      Iterator<LoginView> iterator = this.mViews.iterator();
      while (iterator.hasNext())
      {
        LoginView view = iterator.next();
        
        // Like the other calls, the command enters the view's current state before the view method
        // runs.
        getCurrentState(view).add(successLoginCommand);
        view.successLogin();
      }
      this.mViewCommands.afterApply(successLoginCommand);
    }
  }
  
  /**
   * Keeps the error kind and the server event as given, so a restored view is shown the latest
   * failure with the same event object.
   */
  public class FailedLoginCommand
    extends ViewCommand<LoginView>
  {
    public final ErrorType errorType;
    public final BaseServerEvent event;
    
    FailedLoginCommand(ErrorType errorType, BaseServerEvent event)
    {
      super("failedLogin", AddToEndSingleStrategy.class);
      this.errorType = errorType;
      this.event = event;
    }
    
    @Override
    public void apply(LoginView mvpView)
    {
      mvpView.failedLogin(this.errorType, this.event);
      LoginView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class ShowFormErrorCommand
    extends ViewCommand<LoginView>
  {
    public final Integer error;
    
    ShowFormErrorCommand(Integer error)
    {
      super("showFormError", AddToEndSingleStrategy.class);
      this.error = error;
    }
    
    @Override
    public void apply(LoginView mvpView)
    {
      mvpView.showFormError(this.error);
      LoginView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  public class StartLoginCommand
    extends ViewCommand<LoginView>
  {
    StartLoginCommand()
    {
      super("startLogin", AddToEndSingleStrategy.class);
    }
    
    @Override
    public void apply(LoginView mvpView)
    {
      mvpView.startLogin();
      LoginView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
  
  /**
   * Example: startLogin then successLogin while detached leaves only startLogin queued, so a
   * returning view is shown the login as started but never receives successLogin.
   */
  public class SuccessLoginCommand
    extends ViewCommand<LoginView>
  {
    SuccessLoginCommand()
    {
      super("successLogin", SkipStrategy.class);
    }
    
    @Override
    public void apply(LoginView mvpView)
    {
      mvpView.successLogin();
      LoginView$$State.this.getCurrentState(mvpView).add(this);
    }
  }
}
