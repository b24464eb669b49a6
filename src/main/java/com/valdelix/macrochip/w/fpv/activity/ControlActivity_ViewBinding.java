/*
 * Connects ControlActivity's fields to views in its layout and routes clicks from its control
 * buttons to ControlActivity.onClick. The constructor looks up each id under a root view and
 * stores the typed view in the activity's field. For clickable views it also attaches a debouncing
 * listener and keeps the view in a private field. unbind nulls the activity's fields, detaches
 * every stored listener and drops the references; a second call throws. Twelve views get
 * listeners, and two of them, the album and log buttons, are wired only for clicks and have no
 * activity field.
 */
package com.valdelix.macrochip.w.fpv.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.w.fpv.R;

public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as cleared.
   */
  private ControlActivity target;

  /**
   * Each *View field keeps the clicked view so unbind can remove its listener after the activity's
   * matching field is nulled. btnAblumView and btnLogView are the only handles on their views.
   */
  private View btnTrackView;

  private View btnHeadlessView;

  private View btnFlyView;

  private View btnGravityView;

  private View btnStopView;

  private View btnSpeedView;

  private View btnRollView;

  private View btnLandView;

  private View btnCalibrationView;

  private View btnRockerView;

  private View btnAblumView;

  private View btnLogView;

  /**
   * Uses the window's decor view as the search root, so ids are looked up across the whole window
   * content. The content view must already be set.
   */
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView reports the quoted description when the id is missing. castView then checks
    // that the view is a CustomButton before storing it in the activity field.
    view = Utils.findRequiredView(source, R.id.btn_track, "field 'btnTrack' and method 'onClick'");
    target.btnTrack = Utils.castView(view, R.id.btn_track, "field 'btnTrack'", CustomButton.class);
    btnTrackView = view;
    // DebouncingOnClickListener drops further clicks on bound views until its posted reset runs.
    // It then forwards the clicked view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_headless, "field 'btnHeadless' and method 'onClick'");
    target.btnHeadless = Utils.castView(view, R.id.btn_headless, "field 'btnHeadless'", CustomButton.class);
    btnHeadlessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fly, "field 'btnFly' and method 'onClick'");
    target.btnFly = Utils.castView(view, R.id.btn_fly, "field 'btnFly'", CustomButton.class);
    btnFlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gravity, "field 'btnGravity' and method 'onClick'");
    target.btnGravity = Utils.castView(view, R.id.btn_gravity, "field 'btnGravity'", CustomButton.class);
    btnGravityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_stop, "field 'btnStop' and method 'onClick'");
    target.btnStop = Utils.castView(view, R.id.btn_stop, "field 'btnStop'", CustomButton.class);
    btnStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click handling are looked up and cast in one step. No reference is kept here
    // because unbind has no listener to remove for them.
    target.layoutRocker = Utils.findRequiredViewAsType(source, R.id.layout_rocker, "field 'layoutRocker'", LinearLayout.class);
    target.tvAnimPhoto = Utils.findRequiredViewAsType(source, R.id.tv_anim_photo, "field 'tvAnimPhoto'", TextView.class);
    target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", MyRockerGroupView.class);
    target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", MyRockerGroupView.class);
    target.trackView = Utils.findRequiredViewAsType(source, R.id.track_view, "field 'trackView'", TrackView.class);
    target.chronometerRecord = Utils.findRequiredViewAsType(source, R.id.chronometer_record, "field 'chronometerRecord'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.btn_speed, "field 'btnSpeed' and method 'onClick'");
    target.btnSpeed = Utils.castView(view, R.id.btn_speed, "field 'btnSpeed'", CustomButton.class);
    btnSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_roll, "field 'btnRoll' and method 'onClick'");
    target.btnRoll = Utils.castView(view, R.id.btn_roll, "field 'btnRoll'", CustomButton.class);
    btnRollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_land, "field 'btnLand' and method 'onClick'");
    target.btnLand = Utils.castView(view, R.id.btn_land, "field 'btnLand'", CustomButton.class);
    btnLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_calibration, "field 'btnCalibration' and method 'onClick'");
    target.btnCalibration = Utils.castView(view, R.id.btn_calibration, "field 'btnCalibration'", CustomButton.class);
    btnCalibrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rocker, "field 'btnRocker' and method 'onClick'");
    target.btnRocker = Utils.castView(view, R.id.btn_rocker, "field 'btnRocker'", CustomButton.class);
    btnRockerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The shoot video and photo buttons are bound as fields only; this class gives them no
    // listener.
    target.btnShootVideo = Utils.findRequiredViewAsType(source, R.id.btn_shoot_video, "field 'btnShootVideo'", CustomButton.class);
    target.btnShootPhoto = Utils.findRequiredViewAsType(source, R.id.btn_shoot_photo, "field 'btnShootPhoto'", CustomButton.class);
    target.trimVertical = Utils.findRequiredViewAsType(source, R.id.trim_vertical, "field 'trimVertical'", VerticalTrimView.class);
    target.trimHorizontal = Utils.findRequiredViewAsType(source, R.id.trim_horizontal, "field 'trimHorizontal'", TrimView.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    // Only the click method is bound here, so the description names no field and the activity
    // keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_ablum, "method 'onClick'");
    btnAblumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_log, "method 'onClick'");
    btnLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes any later unbind call throw
    // instead of clearing again.
    ControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these activity fields sees null.
    target.btnTrack = null;
    target.btnHeadless = null;
    target.btnFly = null;
    target.btnGravity = null;
    target.btnStop = null;
    target.layoutRocker = null;
    target.tvAnimPhoto = null;
    target.rockerLeft = null;
    target.rockerRight = null;
    target.trackView = null;
    target.chronometerRecord = null;
    target.btnSpeed = null;
    target.btnRoll = null;
    target.btnLand = null;
    target.btnCalibration = null;
    target.btnRocker = null;
    target.btnShootVideo = null;
    target.btnShootPhoto = null;
    target.trimVertical = null;
    target.trimHorizontal = null;
    target.hintText = null;

    // Listeners are removed through the kept views because the activity fields were just cleared.
    // Each removal also drops the listener's reference to target.
    btnTrackView.setOnClickListener(null);
    btnTrackView = null;
    btnHeadlessView.setOnClickListener(null);
    btnHeadlessView = null;
    btnFlyView.setOnClickListener(null);
    btnFlyView = null;
    btnGravityView.setOnClickListener(null);
    btnGravityView = null;
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    btnSpeedView.setOnClickListener(null);
    btnSpeedView = null;
    btnRollView.setOnClickListener(null);
    btnRollView = null;
    btnLandView.setOnClickListener(null);
    btnLandView = null;
    btnCalibrationView.setOnClickListener(null);
    btnCalibrationView = null;
    btnRockerView.setOnClickListener(null);
    btnRockerView = null;
    btnAblumView.setOnClickListener(null);
    btnAblumView = null;
    btnLogView.setOnClickListener(null);
    btnLogView = null;
  }
}
