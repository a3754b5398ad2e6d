package com.weltania.vpcalc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.weltania.vpcalc.R;

/**
 * LinearLayout in which clicking a handle child shows or hides a content child. Both child ids
 * must be set in XML, and the content starts hidden.
 */
public class ExpandableLinearLayout extends LinearLayout {
  private boolean mExpanded = false;
  private int mCollapsedHeight = 0;
  private int mContentHeight = 0;
  private int mAnimationDuration = 0;
  private View mHandle;
  private View mContent;
  private PanelToggler mPanelToggler = new PanelToggler();
  private OnExpandListener mListener = new DefaultOnExpandListener();
  private final int mHandleId;
  private final int mContentId;

  public enum State {
    COLLAPSED, EXPANDED
  }

  public interface OnExpandListener {
    void onExpand(View handle, View content);

    void onCollapse(View handle, View content);
  }

  public ExpandableLinearLayout(Context context,
      AttributeSet attrs) {
    super(context, attrs);

    // Load the expandable items set in XML
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.ExpandableLinearLayout, 0, 0);
    // If the attributes are absent, the collapsed height defaults to 0 px and the animation
    // duration to 500.
    mCollapsedHeight = (int) a.getDimension(R.styleable.ExpandableLinearLayout_collapsedHeight, 0);
    mAnimationDuration = a.getInteger(R.styleable.ExpandableLinearLayout_animationDuration, 500);
    int handleId = a.getResourceId(R.styleable.ExpandableLinearLayout_handle, 0);
    // getResourceId returns the given default 0 when the attribute is missing, so 0 means not set.
    if (handleId == 0) {
      throw new IllegalArgumentException(
          "The handle attribute is required and must refer "
              + "to an existing child.");
    }
    int contentId = a.getResourceId(R.styleable.ExpandableLinearLayout_content, 0);
    if (contentId == 0) {
      throw new IllegalArgumentException(
          "The content attribute is required and must refer "
              + "to a valid child.");
    }
    mHandleId = handleId;
    mContentId = contentId;

    // All attributes are read before recycling, since the TypedArray must not be used afterwards.
    a.recycle();
  }

  public ExpandableLinearLayout(Context context) {
    this(context, null);
  }

  /**
   * Collapse the panel so that the user sees the collapsed height.
   */
  public void collapse() {
    // The duration is zeroed only for this toggle and then restored, so the configured value is
    // the same when this returns. The toggle runs only when the panel is expanded, so a second
    // call does nothing.
    int tmpAnimatuonDuration = mAnimationDuration;
    mAnimationDuration = 0;
    if (getState() == State.EXPANDED) {
      toggleState();
    }
    mAnimationDuration = tmpAnimatuonDuration;
  }

  /**
   * Expand the panel so that the user sees the content.
   */
  public void expand() {
    // Toggles only when collapsed, so repeated calls leave the panel expanded.
    int tmpAnimatuonDuration = mAnimationDuration;
    mAnimationDuration = 0;
    if (getState() == State.COLLAPSED) {
      toggleState();
    }
    mAnimationDuration = tmpAnimatuonDuration;
  }

  /**
   * Expand the panel so that the user sees the content.
   */
  public void expandWithAnimation() {
    if (getState() == State.COLLAPSED) {
      toggleState();
    }
  }

  /**
   * Collapse the panel so that the user sees the collapsed height.
   */
  public void collapseWithAnimation() {
    if (getState() == State.EXPANDED) {
      toggleState();
    }
  }

  /**
   * Retrieves the panel's current state.
   * 
   * @return The panel's current state.
   */
  public State getState() {
    return mExpanded ? State.EXPANDED : State.COLLAPSED;
  }

  /**
   * Set the listener that will be notified of open/close events.
   * 
   * @param listener
   *          The listener to be notified.
   */
  public void setOnExpandListener(OnExpandListener listener) {
    // Must not be null: every toggle calls the listener without a check.
    mListener = listener;
  }

  /**
   * Set the collapsed height of the view (in pixels).
   * 
   * @param collapsedHeight
   *          The height of the pane when it is closed.
   */
  public void setCollapsedHeight(int collapsedHeight) {
    this.mCollapsedHeight = collapsedHeight;
  }

  /**
   * Set the duration of the open/close animation, in milliseconds.
   * 
   * @param duration
   *          The duration, in milliseconds of the open/close animation.
   */
  public void setAnimationDuration(int duration) {
    this.mAnimationDuration = duration;
  }

  /*
   * Toggle the state of the panel (open/closed).
   */
  private void toggleState() {
    // The flag flips after the listener call, so getState() inside the callback still reports the
    // previous state.
    if (mExpanded) {
      mContent.setVisibility(View.GONE);
      mListener.onCollapse(mHandle, mContent);
    } else {
      mContent.setVisibility(View.VISIBLE);
      mListener.onExpand(mHandle, mContent);
    }
    mExpanded = !mExpanded;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Locate the handle and content views
    mHandle = findViewById(mHandleId);
    if (mHandle == null) {
      throw new IllegalArgumentException(
          "The handle attribute must refer to an existing child.");
    }
    // Each direct child of a ViewGroup handle also gets the toggler, so a click on that child
    // toggles too. Deeper descendants are not covered.
    if (mHandle instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) mHandle).getChildCount(); i++) {
        ((ViewGroup) mHandle).getChildAt(i)
            .setOnClickListener(mPanelToggler);
      }
    }
    mContent = findViewById(mContentId);
    if (mContent == null) {
      throw new IllegalArgumentException(
          "The content attribute must refer to an existing child.");
    }
    // Hidden at start to match mExpanded = false.
    mContent.setVisibility(View.GONE);
    mHandle.setOnClickListener(mPanelToggler);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec) {
    // First, measure how tall the content wants to be
    mContent.measure(widthMeasureSpec, 0);
    mContentHeight = mContent.getMeasuredHeight();

    // If the content is no taller than the collapsed height, there is nothing to reveal and the
    // handle is hidden. With the default collapsed height of 0, this happens only for content that
    // measures 0 px.
    if (mContentHeight <= mCollapsedHeight) {
      mHandle.setVisibility(View.GONE);
    } else {
      mHandle.setVisibility(View.VISIBLE);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /*
   * Animation that changes the content view's height from a start height to
   * an end height.
   */
  private class ExpandAnimation extends Animation {
    private final int mStartHeight;
    private final int mDeltaHeight;

    public ExpandAnimation(int startHeight, int endHeight) {
      mStartHeight = startHeight;
      mDeltaHeight = endHeight - startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
        Transformation t) {
      ViewGroup.LayoutParams lp = mContent.getLayoutParams();
      if (mContentHeight == mStartHeight + mDeltaHeight
          * interpolatedTime) {
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else {
        lp.height = (int) (mStartHeight + mDeltaHeight
            * interpolatedTime);
      }
      mContent.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }

  /*
   * A simple click listener that toggles the expandable layout view.
   */
  private class PanelToggler implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Applies the same change as toggleState: visibility first, then the listener, then the
      // flag.
      v.invalidate();
      if (mExpanded) {
        mContent.setVisibility(View.GONE);
        mListener.onCollapse(mHandle, mContent);
      } else {
        mContent.setVisibility(View.VISIBLE);
        mListener.onExpand(mHandle, mContent);
      }
      mExpanded = !mExpanded;
    }
  }

  /*
   * The default listener to use when the listener isn't explicitly set.
   */
  private class DefaultOnExpandListener implements
      OnExpandListener {
    @Override
    public void onExpand(View handle, View content) {
    }

    @Override
    public void onCollapse(View handle, View content) {
    }
  }
}
