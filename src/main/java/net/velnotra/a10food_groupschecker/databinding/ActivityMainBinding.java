/*
 * Binds the activity_main layout to typed view references. inflate builds the tree from
 * R.layout.activity_main, optionally attaches it, and passes the root to bind. bind looks up each
 * child by ID in a fixed order, stops at the first required view that is absent and throws a
 * NullPointerException naming it, and otherwise hands every reference to the private constructor.
 * The root must be a LinearLayout and is exposed both through getRoot and as layoutMain. Four
 * ad-related references may be null; every other field is non-null on any instance that bind
 * returns.
 */
package net.velnotra.a10food_groupschecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.velnotra.a10food_groupschecker.DiagonalLineView4List;
import net.velnotra.a10food_groupschecker.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The same object as layoutMain; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout MyContent;

  @NonNull
  public final ConstraintLayout adViewContainer;

  /**
   * Nullable because bind stores the lookup result unchecked, which is null when the inflated
   * layout has no view with this ID. Check it before use, as with btnNextAd, btnRewardAd and tvAd.
   */
  @Nullable
  public final LinearLayout adWrapView;

  @Nullable
  public final Button btnNextAd;

  @Nullable
  public final Button btnRewardAd;

  @NonNull
  public final Button buttonList;

  /**
   * This is the first of ten DiagonalLineView4List fields, one each for egg, fish, fruit,
   * gyvegetable, meat, milk, oil, potato, seaweed and soybean. Each is required and is found by
   * its dl_ ID, e.g. dl_egg.
   */
  @NonNull
  public final DiagonalLineView4List dlEgg;

  @NonNull
  public final DiagonalLineView4List dlFish;

  @NonNull
  public final DiagonalLineView4List dlFruit;

  @NonNull
  public final DiagonalLineView4List dlGyvegetable;

  @NonNull
  public final DiagonalLineView4List dlMeat;

  @NonNull
  public final DiagonalLineView4List dlMilk;

  @NonNull
  public final DiagonalLineView4List dlOil;

  @NonNull
  public final DiagonalLineView4List dlPotato;

  @NonNull
  public final DiagonalLineView4List dlSeaweed;

  @NonNull
  public final DiagonalLineView4List dlSoybean;

  /**
   * This is the first of ten ImageButton fields over the same ten names. Their IDs use a double
   * underscore, e.g. imageButton__egg.
   */
  @NonNull
  public final ImageButton imageButtonEgg;

  @NonNull
  public final ImageButton imageButtonFish;

  @NonNull
  public final ImageButton imageButtonFruit;

  @NonNull
  public final ImageButton imageButtonGyvegetable;

  @NonNull
  public final ImageButton imageButtonMeat;

  @NonNull
  public final ImageButton imageButtonMilk;

  /**
   * Typed Button rather than ImageButton, so the view with ID imageButton_next_day must be a
   * Button or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final Button imageButtonNextDay;

  @NonNull
  public final ImageButton imageButtonOil;

  @NonNull
  public final ImageButton imageButtonPotato;

  /**
   * Like imageButtonNextDay, this is held as a Button, here for ID imageButton_prev_day.
   */
  @NonNull
  public final Button imageButtonPrevDay;

  @NonNull
  public final ImageButton imageButtonSeaweed;

  @NonNull
  public final ImageButton imageButtonSoybean;

  @NonNull
  public final ImageView imageViewAssessment;

  @NonNull
  public final ImageView imageViewHanamaru;

  /**
   * This is the first of ten ImageView fields over the same ten names, found by the IDs iv_f_egg
   * through iv_f_soybean.
   */
  @NonNull
  public final ImageView ivFEgg;

  @NonNull
  public final ImageView ivFFish;

  @NonNull
  public final ImageView ivFFruit;

  @NonNull
  public final ImageView ivFGyvegetable;

  @NonNull
  public final ImageView ivFMeat;

  @NonNull
  public final ImageView ivFMilk;

  @NonNull
  public final ImageView ivFOil;

  @NonNull
  public final ImageView ivFPotato;

  @NonNull
  public final ImageView ivFSeaweed;

  @NonNull
  public final ImageView ivFSoybean;

  /**
   * Not a child lookup: bind assigns the cast root here, so this is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final TextView textViewAssessment;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDay;

  /**
   * This is the first of ten label TextViews over the same ten names, found by IDs such as
   * textView_label__egg.
   */
  @NonNull
  public final TextView textViewLabelEgg;

  @NonNull
  public final TextView textViewLabelFish;

  @NonNull
  public final TextView textViewLabelFruit;

  @NonNull
  public final TextView textViewLabelGyvegetable;

  @NonNull
  public final TextView textViewLabelMeat;

  @NonNull
  public final TextView textViewLabelMilk;

  @NonNull
  public final TextView textViewLabelOil;

  @NonNull
  public final TextView textViewLabelPotato;

  @NonNull
  public final TextView textViewLabelSeaweed;

  @NonNull
  public final TextView textViewLabelSoybean;

  @NonNull
  public final TextView textViewNote;

  /**
   * Nullable like the other ad references. tvAdView below is required, so a layout without it
   * makes bind throw.
   */
  @Nullable
  public final TextView tvAd;

  @NonNull
  public final TextView tvAdView;

  /**
   * Private, so an instance can only come from bind, which calls this only after every required
   * lookup has succeeded. Many parameters share a type and are matched by position, so swapping
   * two of the same type would compile but wire the wrong views.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout MyContent,
      @NonNull ConstraintLayout adViewContainer, @Nullable LinearLayout adWrapView,
      @Nullable Button btnNextAd, @Nullable Button btnRewardAd, @NonNull Button buttonList,
      @NonNull DiagonalLineView4List dlEgg, @NonNull DiagonalLineView4List dlFish,
      @NonNull DiagonalLineView4List dlFruit, @NonNull DiagonalLineView4List dlGyvegetable,
      @NonNull DiagonalLineView4List dlMeat, @NonNull DiagonalLineView4List dlMilk,
      @NonNull DiagonalLineView4List dlOil, @NonNull DiagonalLineView4List dlPotato,
      @NonNull DiagonalLineView4List dlSeaweed, @NonNull DiagonalLineView4List dlSoybean,
      @NonNull ImageButton imageButtonEgg, @NonNull ImageButton imageButtonFish,
      @NonNull ImageButton imageButtonFruit, @NonNull ImageButton imageButtonGyvegetable,
      @NonNull ImageButton imageButtonMeat, @NonNull ImageButton imageButtonMilk,
      @NonNull Button imageButtonNextDay, @NonNull ImageButton imageButtonOil,
      @NonNull ImageButton imageButtonPotato, @NonNull Button imageButtonPrevDay,
      @NonNull ImageButton imageButtonSeaweed, @NonNull ImageButton imageButtonSoybean,
      @NonNull ImageView imageViewAssessment, @NonNull ImageView imageViewHanamaru,
      @NonNull ImageView ivFEgg, @NonNull ImageView ivFFish, @NonNull ImageView ivFFruit,
      @NonNull ImageView ivFGyvegetable, @NonNull ImageView ivFMeat, @NonNull ImageView ivFMilk,
      @NonNull ImageView ivFOil, @NonNull ImageView ivFPotato, @NonNull ImageView ivFSeaweed,
      @NonNull ImageView ivFSoybean, @NonNull LinearLayout layoutMain,
      @NonNull TextView textViewAssessment, @NonNull TextView textViewDate,
      @NonNull TextView textViewDay, @NonNull TextView textViewLabelEgg,
      @NonNull TextView textViewLabelFish, @NonNull TextView textViewLabelFruit,
      @NonNull TextView textViewLabelGyvegetable, @NonNull TextView textViewLabelMeat,
      @NonNull TextView textViewLabelMilk, @NonNull TextView textViewLabelOil,
      @NonNull TextView textViewLabelPotato, @NonNull TextView textViewLabelSeaweed,
      @NonNull TextView textViewLabelSoybean, @NonNull TextView textViewNote, @Nullable TextView tvAd,
      @NonNull TextView tvAdView) {
    this.rootView = rootView;
    this.MyContent = MyContent;
    this.adViewContainer = adViewContainer;
    this.adWrapView = adWrapView;
    this.btnNextAd = btnNextAd;
    this.btnRewardAd = btnRewardAd;
    this.buttonList = buttonList;
    this.dlEgg = dlEgg;
    this.dlFish = dlFish;
    this.dlFruit = dlFruit;
    this.dlGyvegetable = dlGyvegetable;
    this.dlMeat = dlMeat;
    this.dlMilk = dlMilk;
    this.dlOil = dlOil;
    this.dlPotato = dlPotato;
    this.dlSeaweed = dlSeaweed;
    this.dlSoybean = dlSoybean;
    this.imageButtonEgg = imageButtonEgg;
    this.imageButtonFish = imageButtonFish;
    this.imageButtonFruit = imageButtonFruit;
    this.imageButtonGyvegetable = imageButtonGyvegetable;
    this.imageButtonMeat = imageButtonMeat;
    this.imageButtonMilk = imageButtonMilk;
    this.imageButtonNextDay = imageButtonNextDay;
    this.imageButtonOil = imageButtonOil;
    this.imageButtonPotato = imageButtonPotato;
    this.imageButtonPrevDay = imageButtonPrevDay;
    this.imageButtonSeaweed = imageButtonSeaweed;
    this.imageButtonSoybean = imageButtonSoybean;
    this.imageViewAssessment = imageViewAssessment;
    this.imageViewHanamaru = imageViewHanamaru;
    this.ivFEgg = ivFEgg;
    this.ivFFish = ivFFish;
    this.ivFFruit = ivFFruit;
    this.ivFGyvegetable = ivFGyvegetable;
    this.ivFMeat = ivFMeat;
    this.ivFMilk = ivFMilk;
    this.ivFOil = ivFOil;
    this.ivFPotato = ivFPotato;
    this.ivFSeaweed = ivFSeaweed;
    this.ivFSoybean = ivFSoybean;
    this.layoutMain = layoutMain;
    this.textViewAssessment = textViewAssessment;
    this.textViewDate = textViewDate;
    this.textViewDay = textViewDay;
    this.textViewLabelEgg = textViewLabelEgg;
    this.textViewLabelFish = textViewLabelFish;
    this.textViewLabelFruit = textViewLabelFruit;
    this.textViewLabelGyvegetable = textViewLabelGyvegetable;
    this.textViewLabelMeat = textViewLabelMeat;
    this.textViewLabelMilk = textViewLabelMilk;
    this.textViewLabelOil = textViewLabelOil;
    this.textViewLabelPotato = textViewLabelPotato;
    this.textViewLabelSeaweed = textViewLabelSeaweed;
    this.textViewLabelSoybean = textViewLabelSoybean;
    this.textViewNote = textViewNote;
    this.tvAd = tvAd;
    this.tvAdView = tvAdView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller has to place getRoot() into a
    // view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the parent is used only to build the root's layout params; the root is attached
    // by the explicit addView below instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // If attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required view is missing, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID, which is then reported.
    // The ad views adWrapView, btnNextAd, btnRewardAd and tvAd are optional.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path. At
    // that point id still holds the ID that failed, because nothing reassigns it after the failed
    // lookup.
    missingId: {
      // Lookups run in the order written, so only the first missing required view is reported. For
      // example, with MyContent and buttonList both absent, only MyContent is named.
      id = R.id.MyContent;
      LinearLayout MyContent = ViewBindings.findChildViewById(rootView, id);
      if (MyContent == null) {
        break missingId;
      }

      // Required even though the neighbouring ad views are optional, so a layout without
      // adViewContainer makes bind throw.
      id = R.id.adViewContainer;
      ConstraintLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // No null check follows, so a possibly null result goes straight to the constructor. The
      // next lookup overwrites id, so an absent optional view is never the reported ID: with
      // btnRewardAd and buttonList both absent, the error names buttonList.
      id = R.id.ad_wrap_view;
      LinearLayout adWrapView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnNextAd;
      Button btnNextAd = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnRewardAd;
      Button btnRewardAd = ViewBindings.findChildViewById(rootView, id);

      id = R.id.buttonList;
      Button buttonList = ViewBindings.findChildViewById(rootView, id);
      if (buttonList == null) {
        break missingId;
      }

      id = R.id.dl_egg;
      // findChildViewById returns a generic type that is cast to the declared type on assignment.
      // A view of another type under this ID therefore throws ClassCastException, not the
      // missing-view NullPointerException.
      DiagonalLineView4List dlEgg = ViewBindings.findChildViewById(rootView, id);
      if (dlEgg == null) {
        break missingId;
      }

      id = R.id.dl_fish;
      DiagonalLineView4List dlFish = ViewBindings.findChildViewById(rootView, id);
      if (dlFish == null) {
        break missingId;
      }

      id = R.id.dl_fruit;
      DiagonalLineView4List dlFruit = ViewBindings.findChildViewById(rootView, id);
      if (dlFruit == null) {
        break missingId;
      }

      id = R.id.dl_gyvegetable;
      DiagonalLineView4List dlGyvegetable = ViewBindings.findChildViewById(rootView, id);
      if (dlGyvegetable == null) {
        break missingId;
      }

      id = R.id.dl_meat;
      DiagonalLineView4List dlMeat = ViewBindings.findChildViewById(rootView, id);
      if (dlMeat == null) {
        break missingId;
      }

      id = R.id.dl_milk;
      DiagonalLineView4List dlMilk = ViewBindings.findChildViewById(rootView, id);
      if (dlMilk == null) {
        break missingId;
      }

      id = R.id.dl_oil;
      DiagonalLineView4List dlOil = ViewBindings.findChildViewById(rootView, id);
      if (dlOil == null) {
        break missingId;
      }

      id = R.id.dl_potato;
      DiagonalLineView4List dlPotato = ViewBindings.findChildViewById(rootView, id);
      if (dlPotato == null) {
        break missingId;
      }

      id = R.id.dl_seaweed;
      DiagonalLineView4List dlSeaweed = ViewBindings.findChildViewById(rootView, id);
      if (dlSeaweed == null) {
        break missingId;
      }

      id = R.id.dl_soybean;
      DiagonalLineView4List dlSoybean = ViewBindings.findChildViewById(rootView, id);
      if (dlSoybean == null) {
        break missingId;
      }

      id = R.id.imageButton__egg;
      ImageButton imageButtonEgg = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEgg == null) {
        break missingId;
      }

      id = R.id.imageButton__fish;
      ImageButton imageButtonFish = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFish == null) {
        break missingId;
      }

      id = R.id.imageButton__fruit;
      ImageButton imageButtonFruit = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFruit == null) {
        break missingId;
      }

      id = R.id.imageButton__gyvegetable;
      ImageButton imageButtonGyvegetable = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonGyvegetable == null) {
        break missingId;
      }

      id = R.id.imageButton__meat;
      ImageButton imageButtonMeat = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonMeat == null) {
        break missingId;
      }

      id = R.id.imageButton__milk;
      ImageButton imageButtonMilk = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonMilk == null) {
        break missingId;
      }

      id = R.id.imageButton_next_day;
      Button imageButtonNextDay = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonNextDay == null) {
        break missingId;
      }

      id = R.id.imageButton__oil;
      ImageButton imageButtonOil = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonOil == null) {
        break missingId;
      }

      id = R.id.imageButton__potato;
      ImageButton imageButtonPotato = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonPotato == null) {
        break missingId;
      }

      id = R.id.imageButton_prev_day;
      Button imageButtonPrevDay = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonPrevDay == null) {
        break missingId;
      }

      id = R.id.imageButton__seaweed;
      ImageButton imageButtonSeaweed = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSeaweed == null) {
        break missingId;
      }

      id = R.id.imageButton__soybean;
      ImageButton imageButtonSoybean = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSoybean == null) {
        break missingId;
      }

      id = R.id.imageView_assessment;
      ImageView imageViewAssessment = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAssessment == null) {
        break missingId;
      }

      id = R.id.imageView_hanamaru;
      ImageView imageViewHanamaru = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHanamaru == null) {
        break missingId;
      }

      id = R.id.iv_f_egg;
      ImageView ivFEgg = ViewBindings.findChildViewById(rootView, id);
      if (ivFEgg == null) {
        break missingId;
      }

      id = R.id.iv_f_fish;
      ImageView ivFFish = ViewBindings.findChildViewById(rootView, id);
      if (ivFFish == null) {
        break missingId;
      }

      id = R.id.iv_f_fruit;
      ImageView ivFFruit = ViewBindings.findChildViewById(rootView, id);
      if (ivFFruit == null) {
        break missingId;
      }

      id = R.id.iv_f_gyvegetable;
      ImageView ivFGyvegetable = ViewBindings.findChildViewById(rootView, id);
      if (ivFGyvegetable == null) {
        break missingId;
      }

      id = R.id.iv_f_meat;
      ImageView ivFMeat = ViewBindings.findChildViewById(rootView, id);
      if (ivFMeat == null) {
        break missingId;
      }

      id = R.id.iv_f_milk;
      ImageView ivFMilk = ViewBindings.findChildViewById(rootView, id);
      if (ivFMilk == null) {
        break missingId;
      }

      id = R.id.iv_f_oil;
      ImageView ivFOil = ViewBindings.findChildViewById(rootView, id);
      if (ivFOil == null) {
        break missingId;
      }

      id = R.id.iv_f_potato;
      ImageView ivFPotato = ViewBindings.findChildViewById(rootView, id);
      if (ivFPotato == null) {
        break missingId;
      }

      id = R.id.iv_f_seaweed;
      ImageView ivFSeaweed = ViewBindings.findChildViewById(rootView, id);
      if (ivFSeaweed == null) {
        break missingId;
      }

      id = R.id.iv_f_soybean;
      ImageView ivFSoybean = ViewBindings.findChildViewById(rootView, id);
      if (ivFSoybean == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only below rootView, never rootView itself, so the
      // root is cast directly. A root that is not a LinearLayout throws ClassCastException here,
      // after every earlier lookup has passed.
      LinearLayout layoutMain = (LinearLayout) rootView;

      id = R.id.textView_assessment;
      TextView textViewAssessment = ViewBindings.findChildViewById(rootView, id);
      if (textViewAssessment == null) {
        break missingId;
      }

      id = R.id.textView_date;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textView_day;
      TextView textViewDay = ViewBindings.findChildViewById(rootView, id);
      if (textViewDay == null) {
        break missingId;
      }

      id = R.id.textView_label__egg;
      TextView textViewLabelEgg = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelEgg == null) {
        break missingId;
      }

      id = R.id.textView_label__fish;
      TextView textViewLabelFish = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelFish == null) {
        break missingId;
      }

      id = R.id.textView_label__fruit;
      TextView textViewLabelFruit = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelFruit == null) {
        break missingId;
      }

      id = R.id.textView_label__gyvegetable;
      TextView textViewLabelGyvegetable = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelGyvegetable == null) {
        break missingId;
      }

      id = R.id.textView_label__meat;
      TextView textViewLabelMeat = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelMeat == null) {
        break missingId;
      }

      id = R.id.textView_label__milk;
      TextView textViewLabelMilk = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelMilk == null) {
        break missingId;
      }

      id = R.id.textView_label__oil;
      TextView textViewLabelOil = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelOil == null) {
        break missingId;
      }

      id = R.id.textView_label__potato;
      TextView textViewLabelPotato = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelPotato == null) {
        break missingId;
      }

      id = R.id.textView_label__seaweed;
      TextView textViewLabelSeaweed = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelSeaweed == null) {
        break missingId;
      }

      id = R.id.textView_label__soybean;
      TextView textViewLabelSoybean = ViewBindings.findChildViewById(rootView, id);
      if (textViewLabelSoybean == null) {
        break missingId;
      }

      id = R.id.textView_note;
      TextView textViewNote = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote == null) {
        break missingId;
      }

      id = R.id.tvAd;
      // Optional and stored as found. id is overwritten by the tvAdView lookup next, so a missing
      // tvAd is never reported.
      TextView tvAd = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvAdView;
      TextView tvAdView = ViewBindings.findChildViewById(rootView, id);
      if (tvAdView == null) {
        break missingId;
      }

      // rootView and layoutMain arrive as the same object. The arguments are positional, so adding
      // or removing a view means keeping this list aligned with the constructor's parameters.
      return new ActivityMainBinding((LinearLayout) rootView, MyContent, adViewContainer, adWrapView,
          btnNextAd, btnRewardAd, buttonList, dlEgg, dlFish, dlFruit, dlGyvegetable, dlMeat, dlMilk,
          dlOil, dlPotato, dlSeaweed, dlSoybean, imageButtonEgg, imageButtonFish, imageButtonFruit,
          imageButtonGyvegetable, imageButtonMeat, imageButtonMilk, imageButtonNextDay,
          imageButtonOil, imageButtonPotato, imageButtonPrevDay, imageButtonSeaweed,
          imageButtonSoybean, imageViewAssessment, imageViewHanamaru, ivFEgg, ivFFish, ivFFruit,
          ivFGyvegetable, ivFMeat, ivFMilk, ivFOil, ivFPotato, ivFSeaweed, ivFSoybean, layoutMain,
          textViewAssessment, textViewDate, textViewDay, textViewLabelEgg, textViewLabelFish,
          textViewLabelFruit, textViewLabelGyvegetable, textViewLabelMeat, textViewLabelMilk,
          textViewLabelOil, textViewLabelPotato, textViewLabelSeaweed, textViewLabelSoybean,
          textViewNote, tvAd, tvAdView);
    }
    // Yields the full resource name, e.g. "net.velnotra.a10food_groupschecker:id/buttonList". This
    // line is only reached through a break above.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view always surfaces as a NullPointerException carrying this message, so
    // callers that want to handle it must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
