/*
 * Holds typed references to the views of the fragment_chat_messages layout, so callers reach each
 * one as a field instead of looking it up by id. Callers start at one of the two inflate
 * overloads, which inflate the layout and hand its root to bind, or they call bind directly on a
 * view tree they already have. bind looks up every required id under the root in a fixed order.
 * Only when all are found does it pass them to the private constructor, which just stores them. If
 * any lookup fails, bind throws instead of returning a partial binding, and the message names the
 * first missing id.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.emoji2.emojipicker.EmojiPickerView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.seltafen.fitness.R;
import com.seltafen.fitness.views.FDButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;

/**
 * Implements ViewBinding so that getRoot exposes the root view. Instances come only from bind,
 * because the constructor is private, so every field was checked non-null before the object
 * existed, and every field is final and set once.
 */
public final class FragmentChatMessagesBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind sets this field and container to the same
   * CoordinatorLayout object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This field and those below each hold the descendant with the matching layout id. The declared
   * type must match the layout element's class, or the assignment in bind fails at runtime with a
   * ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final AppCompatTextView availableText;

  @NonNull
  public final AppCompatTextView badgeTv;

  /**
   * Typed as plain View, so only base View methods are reachable through it, and any View subclass
   * in the layout satisfies the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final ConstraintLayout bottomSheetAttachment;

  @NonNull
  public final ConstraintLayout bottomSheetEmojiPicker;

  @NonNull
  public final ConstraintLayout bottomView;

  @NonNull
  public final ConstraintLayout businessHoursContainer;

  @NonNull
  public final ConstraintLayout chatHeader;

  @NonNull
  public final ConstraintLayout clGroups;

  @NonNull
  public final ConstraintLayout clVideoCall;

  /**
   * Same object as rootView, but bind obtains it by casting the root rather than by an id lookup.
   * It gives public access to the root under this name, while rootView itself stays private.
   */
  @NonNull
  public final CoordinatorLayout container;

  /**
   * divider1 through divider5 each map to their own id, divider_1 through divider_5. bind checks
   * each one separately, so removing any single id from the layout makes binding fail even if the
   * other four remain.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final View divider5;

  @NonNull
  public final EmojiPickerView emojiPicker;

  @NonNull
  public final AppCompatEditText etMessage;

  /**
   * The layout element with id fab must be an FDButton or a subclass of it for the assignment in
   * bind to succeed. The same holds for every FDButton field below.
   */
  @NonNull
  public final FDButton fab;

  /**
   * A FragmentContainerView only provides a place in the tree to host a fragment. Binding just
   * stores the reference, so putting a fragment into it is left to the caller.
   */
  @NonNull
  public final FragmentContainerView fgAudioChatContainer;

  @NonNull
  public final AppCompatTextView groupNameTv;

  @NonNull
  public final View headerLine;

  @NonNull
  public final AppCompatTextView headerSubtitleTv;

  @NonNull
  public final MaterialCardView holderImage;

  @NonNull
  public final FDButton ivAttachment;

  @NonNull
  public final AppCompatImageView ivAttachmentIcon;

  @NonNull
  public final FDButton ivBack;

  @NonNull
  public final AppCompatImageView ivCameraIcon;

  @NonNull
  public final FDButton ivClose;

  @NonNull
  public final AppCompatImageView ivFilmIcon;

  @NonNull
  public final AppCompatImageView ivGroupImage;

  @NonNull
  public final FDButton ivGroups;

  @NonNull
  public final AppCompatImageView ivImageIcon;

  @NonNull
  public final AppCompatImageView ivMicroPhone;

  @NonNull
  public final AppCompatImageView ivRecordVideo;

  @NonNull
  public final FDButton ivSend;

  @NonNull
  public final FDButton ivVideoCall;

  @NonNull
  public final ConstraintLayout layoutAttachment;

  @NonNull
  public final ConstraintLayout layoutCancel;

  @NonNull
  public final ConstraintLayout layoutMicroPhone;

  @NonNull
  public final ConstraintLayout layoutPickGalleryPhoto;

  @NonNull
  public final ConstraintLayout layoutPickGalleryVideo;

  @NonNull
  public final ConstraintLayout layoutPinMessage;

  @NonNull
  public final ConstraintLayout layoutRecordVideo;

  @NonNull
  public final ConstraintLayout layoutTakePhoto;

  /**
   * Views nested inside a card are still looked up from the root by their own ids. Each one is
   * therefore a separate field rather than being reached through the card's reference.
   */
  @NonNull
  public final MaterialCardView mcvEmojiPicker;

  @NonNull
  public final MaterialCardView mcvFab;

  @NonNull
  public final MaterialCardView mcvMessage;

  @NonNull
  public final MaterialCardView mcvTopTime;

  @NonNull
  public final AppCompatTextView msgAuthor;

  @NonNull
  public final ShapeableImageView msgImage;

  @NonNull
  public final AppCompatTextView msgText;

  @NonNull
  public final View pinMessageSeparator;

  @NonNull
  public final AppCompatTextView placeholderInitials;

  @NonNull
  public final AppCompatImageView placeholderIv;

  @NonNull
  public final AppCompatTextView placeholderTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View replyBottomLine;

  @NonNull
  public final ConstraintLayout replyContainer;

  /**
   * Only the RecyclerView reference is stored here. No adapter or layout manager is set by this
   * class, so callers must configure both after bind.
   */
  @NonNull
  public final RecyclerView rvChat;

  @NonNull
  public final TabLayout tlPinMessage;

  @NonNull
  public final AppCompatTextView tvAttachment;

  @NonNull
  public final AppCompatTextView tvCancel;

  /**
   * Declared as the platform TextView rather than AppCompatTextView, so the layout element with
   * tv_chat_disable only needs to be some TextView.
   */
  @NonNull
  public final TextView tvChatDisable;

  @NonNull
  public final AppCompatTextView tvMicroPhone;

  @NonNull
  public final AppCompatTextView tvPickGalleryVideo;

  @NonNull
  public final AppCompatTextView tvRecordVideo;

  @NonNull
  public final AppCompatTextView tvTakePhoto;

  @NonNull
  public final AppCompatTextView tvTopTime;

  @NonNull
  public final AppCompatTextView tvVideo;

  @NonNull
  public final View vShadowBg;

  @NonNull
  public final AppCompatTextView videoBadgeTv;

  @NonNull
  public final View viewBackground;

  /**
   * Stored alongside tlPinMessage, but nothing here links the tabs to the pages. Any such linking
   * is up to the caller, because bind only looks up both views.
   */
  @NonNull
  public final ViewPager2 vpPinMessage;

  /**
   * Private, so only bind can create instances, after it has checked each argument for null. The
   * constructor only assigns, with no checks or side effects of its own. Many neighbouring
   * parameters share a type, so an argument swapped in the call from bind would still compile and
   * silently bind the wrong view.
   */
  private FragmentChatMessagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatTextView availableText, @NonNull AppCompatTextView badgeTv,
      @NonNull View bottomLine, @NonNull ConstraintLayout bottomSheetAttachment,
      @NonNull ConstraintLayout bottomSheetEmojiPicker, @NonNull ConstraintLayout bottomView,
      @NonNull ConstraintLayout businessHoursContainer, @NonNull ConstraintLayout chatHeader,
      @NonNull ConstraintLayout clGroups, @NonNull ConstraintLayout clVideoCall,
      @NonNull CoordinatorLayout container, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull View divider4, @NonNull View divider5,
      @NonNull EmojiPickerView emojiPicker, @NonNull AppCompatEditText etMessage,
      @NonNull FDButton fab, @NonNull FragmentContainerView fgAudioChatContainer,
      @NonNull AppCompatTextView groupNameTv, @NonNull View headerLine,
      @NonNull AppCompatTextView headerSubtitleTv, @NonNull MaterialCardView holderImage,
      @NonNull FDButton ivAttachment, @NonNull AppCompatImageView ivAttachmentIcon,
      @NonNull FDButton ivBack, @NonNull AppCompatImageView ivCameraIcon,
      @NonNull FDButton ivClose, @NonNull AppCompatImageView ivFilmIcon,
      @NonNull AppCompatImageView ivGroupImage, @NonNull FDButton ivGroups,
      @NonNull AppCompatImageView ivImageIcon, @NonNull AppCompatImageView ivMicroPhone,
      @NonNull AppCompatImageView ivRecordVideo, @NonNull FDButton ivSend,
      @NonNull FDButton ivVideoCall, @NonNull ConstraintLayout layoutAttachment,
      @NonNull ConstraintLayout layoutCancel, @NonNull ConstraintLayout layoutMicroPhone,
      @NonNull ConstraintLayout layoutPickGalleryPhoto,
      @NonNull ConstraintLayout layoutPickGalleryVideo,
      @NonNull ConstraintLayout layoutPinMessage, @NonNull ConstraintLayout layoutRecordVideo,
      @NonNull ConstraintLayout layoutTakePhoto, @NonNull MaterialCardView mcvEmojiPicker,
      @NonNull MaterialCardView mcvFab, @NonNull MaterialCardView mcvMessage,
      @NonNull MaterialCardView mcvTopTime, @NonNull AppCompatTextView msgAuthor,
      @NonNull ShapeableImageView msgImage, @NonNull AppCompatTextView msgText,
      @NonNull View pinMessageSeparator, @NonNull AppCompatTextView placeholderInitials,
      @NonNull AppCompatImageView placeholderIv, @NonNull AppCompatTextView placeholderTv,
      @NonNull ProgressBar progressBar, @NonNull View replyBottomLine,
      @NonNull ConstraintLayout replyContainer, @NonNull RecyclerView rvChat,
      @NonNull TabLayout tlPinMessage, @NonNull AppCompatTextView tvAttachment,
      @NonNull AppCompatTextView tvCancel, @NonNull TextView tvChatDisable,
      @NonNull AppCompatTextView tvMicroPhone, @NonNull AppCompatTextView tvPickGalleryVideo,
      @NonNull AppCompatTextView tvRecordVideo, @NonNull AppCompatTextView tvTakePhoto,
      @NonNull AppCompatTextView tvTopTime, @NonNull AppCompatTextView tvVideo,
      @NonNull View vShadowBg, @NonNull AppCompatTextView videoBadgeTv,
      @NonNull View viewBackground, @NonNull ViewPager2 vpPinMessage) {
    // Assignments follow the parameter order one to one. Adding a view means adding a field, a
    // parameter, an assignment, a lookup and an argument, all kept in step.
    this.rootView = rootView;
    this.availableText = availableText;
    this.badgeTv = badgeTv;
    this.bottomLine = bottomLine;
    this.bottomSheetAttachment = bottomSheetAttachment;
    this.bottomSheetEmojiPicker = bottomSheetEmojiPicker;
    this.bottomView = bottomView;
    this.businessHoursContainer = businessHoursContainer;
    this.chatHeader = chatHeader;
    this.clGroups = clGroups;
    this.clVideoCall = clVideoCall;
    // container receives the same reference as rootView, because bind passes the cast root for
    // both parameters.
    this.container = container;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.emojiPicker = emojiPicker;
    this.etMessage = etMessage;
    this.fab = fab;
    this.fgAudioChatContainer = fgAudioChatContainer;
    this.groupNameTv = groupNameTv;
    this.headerLine = headerLine;
    this.headerSubtitleTv = headerSubtitleTv;
    this.holderImage = holderImage;
    this.ivAttachment = ivAttachment;
    this.ivAttachmentIcon = ivAttachmentIcon;
    this.ivBack = ivBack;
    this.ivCameraIcon = ivCameraIcon;
    this.ivClose = ivClose;
    this.ivFilmIcon = ivFilmIcon;
    this.ivGroupImage = ivGroupImage;
    this.ivGroups = ivGroups;
    this.ivImageIcon = ivImageIcon;
    this.ivMicroPhone = ivMicroPhone;
    this.ivRecordVideo = ivRecordVideo;
    this.ivSend = ivSend;
    this.ivVideoCall = ivVideoCall;
    this.layoutAttachment = layoutAttachment;
    this.layoutCancel = layoutCancel;
    this.layoutMicroPhone = layoutMicroPhone;
    this.layoutPickGalleryPhoto = layoutPickGalleryPhoto;
    this.layoutPickGalleryVideo = layoutPickGalleryVideo;
    this.layoutPinMessage = layoutPinMessage;
    this.layoutRecordVideo = layoutRecordVideo;
    this.layoutTakePhoto = layoutTakePhoto;
    this.mcvEmojiPicker = mcvEmojiPicker;
    this.mcvFab = mcvFab;
    this.mcvMessage = mcvMessage;
    this.mcvTopTime = mcvTopTime;
    this.msgAuthor = msgAuthor;
    this.msgImage = msgImage;
    this.msgText = msgText;
    this.pinMessageSeparator = pinMessageSeparator;
    this.placeholderInitials = placeholderInitials;
    this.placeholderIv = placeholderIv;
    this.placeholderTv = placeholderTv;
    this.progressBar = progressBar;
    this.replyBottomLine = replyBottomLine;
    this.replyContainer = replyContainer;
    this.rvChat = rvChat;
    this.tlPinMessage = tlPinMessage;
    this.tvAttachment = tvAttachment;
    this.tvCancel = tvCancel;
    this.tvChatDisable = tvChatDisable;
    this.tvMicroPhone = tvMicroPhone;
    this.tvPickGalleryVideo = tvPickGalleryVideo;
    this.tvRecordVideo = tvRecordVideo;
    this.tvTakePhoto = tvTakePhoto;
    this.tvTopTime = tvTopTime;
    this.tvVideo = tvVideo;
    this.vShadowBg = vShadowBg;
    this.videoBadgeTv = videoBadgeTv;
    this.viewBackground = viewBackground;
    this.vpPinMessage = vpPinMessage;
  }

  /**
   * Returns the root typed as CoordinatorLayout, narrowing the View return type of the ViewBinding
   * interface so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no layout params from one and is not attached anywhere.
   * The caller is responsible for placing the returned root in a hierarchy.
   */
  @NonNull
  public static FragmentChatMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, because attaching requires a non-null
    // parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls addView on it.
   * When parent is non-null, the inflater uses it to build layout params for the root.
   */
  @NonNull
  public static FragmentChatMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot and attaches manually below. This way the inflater
    // returns the layout's own root rather than parent, and bind needs that root to cast it and
    // search beneath it.
    View root = inflater.inflate(R.layout.fragment_chat_messages, parent, false);
    if (attachToParent) {
      // The root is attached before bind runs. If bind then throws, the root has already been
      // added to parent.
      parent.addView(root);
    }
    // Lookups go through root, not parent, so the result is the same whether or not the root was
    // attached.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a CoordinatorLayout and contains every required id beneath it,
   * whether or not it came from the inflate overloads. Each call looks everything up again and
   * returns a new binding; nothing is cached.
   */
  @NonNull
  public static FragmentChatMessagesBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // just failed, which is the id the error message reports.
    int id;
    // A labeled block used as an early exit. A failed lookup breaks out to the throw at the end,
    // and success returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.availableText;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches. The null check right after turns that into a break.
      AppCompatTextView availableText = ViewBindings.findChildViewById(rootView, id);
      if (availableText == null) {
        break missingId;
      }

      // Each block repeats the same three steps: record the id, look it up, and break on null.
      // Setting id before the lookup is what keeps the error message accurate.
      id = R.id.badgeTv;
      AppCompatTextView badgeTv = ViewBindings.findChildViewById(rootView, id);
      if (badgeTv == null) {
        break missingId;
      }

      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_attachment;
      ConstraintLayout bottomSheetAttachment = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetAttachment == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_emoji_picker;
      ConstraintLayout bottomSheetEmojiPicker = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetEmojiPicker == null) {
        break missingId;
      }

      id = R.id.bottomView;
      ConstraintLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.businessHoursContainer;
      ConstraintLayout businessHoursContainer = ViewBindings.findChildViewById(rootView, id);
      if (businessHoursContainer == null) {
        break missingId;
      }

      id = R.id.chatHeader;
      ConstraintLayout chatHeader = ViewBindings.findChildViewById(rootView, id);
      if (chatHeader == null) {
        break missingId;
      }

      id = R.id.clGroups;
      ConstraintLayout clGroups = ViewBindings.findChildViewById(rootView, id);
      if (clGroups == null) {
        break missingId;
      }

      id = R.id.clVideoCall;
      ConstraintLayout clVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCall == null) {
        break missingId;
      }

      // No lookup for container, because it is the root itself, which findChildViewById does not
      // match. If the layout root is another type, this cast throws ClassCastException rather than
      // the missing-view exception.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      // Lookups run in a fixed order, so when several ids are absent only the first in this order
      // is reported. For example, if both divider_3 and rvChat are missing, the message names
      // divider_3, and rvChat is only reported after divider_3 is restored.
      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider_3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider_4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider_5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      // If the element with this id exists but is not an EmojiPickerView, the assignment throws
      // ClassCastException instead of breaking out, so only absence, not a wrong type, reaches the
      // missing-view path.
      id = R.id.emoji_picker;
      EmojiPickerView emojiPicker = ViewBindings.findChildViewById(rootView, id);
      if (emojiPicker == null) {
        break missingId;
      }

      id = R.id.etMessage;
      AppCompatEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.fab;
      FDButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // A fragment host id is required just like a plain view, so this container element must
      // already be in the inflated tree when bind runs.
      id = R.id.fg_audio_chat_container;
      FragmentContainerView fgAudioChatContainer = ViewBindings.findChildViewById(rootView, id);
      if (fgAudioChatContainer == null) {
        break missingId;
      }

      id = R.id.groupNameTv;
      AppCompatTextView groupNameTv = ViewBindings.findChildViewById(rootView, id);
      if (groupNameTv == null) {
        break missingId;
      }

      id = R.id.headerLine;
      View headerLine = ViewBindings.findChildViewById(rootView, id);
      if (headerLine == null) {
        break missingId;
      }

      id = R.id.headerSubtitleTv;
      AppCompatTextView headerSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitleTv == null) {
        break missingId;
      }

      id = R.id.holderImage;
      MaterialCardView holderImage = ViewBindings.findChildViewById(rootView, id);
      if (holderImage == null) {
        break missingId;
      }

      id = R.id.ivAttachment;
      FDButton ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.ivAttachmentIcon;
      AppCompatImageView ivAttachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentIcon == null) {
        break missingId;
      }

      id = R.id.ivBack;
      FDButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCameraIcon;
      AppCompatImageView ivCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraIcon == null) {
        break missingId;
      }

      id = R.id.ivClose;
      FDButton ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivFilmIcon;
      AppCompatImageView ivFilmIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFilmIcon == null) {
        break missingId;
      }

      id = R.id.ivGroupImage;
      AppCompatImageView ivGroupImage = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupImage == null) {
        break missingId;
      }

      id = R.id.ivGroups;
      FDButton ivGroups = ViewBindings.findChildViewById(rootView, id);
      if (ivGroups == null) {
        break missingId;
      }

      id = R.id.ivImageIcon;
      AppCompatImageView ivImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivImageIcon == null) {
        break missingId;
      }

      id = R.id.ivMicroPhone;
      AppCompatImageView ivMicroPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivMicroPhone == null) {
        break missingId;
      }

      id = R.id.ivRecordVideo;
      AppCompatImageView ivRecordVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordVideo == null) {
        break missingId;
      }

      id = R.id.ivSend;
      FDButton ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.ivVideoCall;
      FDButton ivVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoCall == null) {
        break missingId;
      }

      id = R.id.layoutAttachment;
      ConstraintLayout layoutAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachment == null) {
        break missingId;
      }

      id = R.id.layoutCancel;
      ConstraintLayout layoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (layoutCancel == null) {
        break missingId;
      }

      id = R.id.layoutMicroPhone;
      ConstraintLayout layoutMicroPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicroPhone == null) {
        break missingId;
      }

      id = R.id.layoutPickGalleryPhoto;
      ConstraintLayout layoutPickGalleryPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPickGalleryPhoto == null) {
        break missingId;
      }

      id = R.id.layoutPickGalleryVideo;
      ConstraintLayout layoutPickGalleryVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutPickGalleryVideo == null) {
        break missingId;
      }

      id = R.id.layoutPinMessage;
      ConstraintLayout layoutPinMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutPinMessage == null) {
        break missingId;
      }

      id = R.id.layoutRecordVideo;
      ConstraintLayout layoutRecordVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecordVideo == null) {
        break missingId;
      }

      id = R.id.layoutTakePhoto;
      ConstraintLayout layoutTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutTakePhoto == null) {
        break missingId;
      }

      id = R.id.mcvEmojiPicker;
      MaterialCardView mcvEmojiPicker = ViewBindings.findChildViewById(rootView, id);
      if (mcvEmojiPicker == null) {
        break missingId;
      }

      id = R.id.mcvFab;
      MaterialCardView mcvFab = ViewBindings.findChildViewById(rootView, id);
      if (mcvFab == null) {
        break missingId;
      }

      id = R.id.mcvMessage;
      MaterialCardView mcvMessage = ViewBindings.findChildViewById(rootView, id);
      if (mcvMessage == null) {
        break missingId;
      }

      id = R.id.mcvTopTime;
      MaterialCardView mcvTopTime = ViewBindings.findChildViewById(rootView, id);
      if (mcvTopTime == null) {
        break missingId;
      }

      id = R.id.msgAuthor;
      AppCompatTextView msgAuthor = ViewBindings.findChildViewById(rootView, id);
      if (msgAuthor == null) {
        break missingId;
      }

      id = R.id.msgImage;
      ShapeableImageView msgImage = ViewBindings.findChildViewById(rootView, id);
      if (msgImage == null) {
        break missingId;
      }

      id = R.id.msgText;
      AppCompatTextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.pinMessageSeparator;
      View pinMessageSeparator = ViewBindings.findChildViewById(rootView, id);
      if (pinMessageSeparator == null) {
        break missingId;
      }

      id = R.id.placeholderInitials;
      AppCompatTextView placeholderInitials = ViewBindings.findChildViewById(rootView, id);
      if (placeholderInitials == null) {
        break missingId;
      }

      id = R.id.placeholderIv;
      AppCompatImageView placeholderIv = ViewBindings.findChildViewById(rootView, id);
      if (placeholderIv == null) {
        break missingId;
      }

      id = R.id.placeholderTv;
      AppCompatTextView placeholderTv = ViewBindings.findChildViewById(rootView, id);
      if (placeholderTv == null) {
        break missingId;
      }

      // Fields use camelCase forms of snake_case ids, such as progress_bar becoming progressBar
      // and tv_top_time becoming tvTopTime. Search the layout by the R.id name, not the field
      // name, when changing it.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reply_bottom_line;
      View replyBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (replyBottomLine == null) {
        break missingId;
      }

      id = R.id.replyContainer;
      ConstraintLayout replyContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyContainer == null) {
        break missingId;
      }

      id = R.id.rvChat;
      RecyclerView rvChat = ViewBindings.findChildViewById(rootView, id);
      if (rvChat == null) {
        break missingId;
      }

      id = R.id.tlPinMessage;
      TabLayout tlPinMessage = ViewBindings.findChildViewById(rootView, id);
      if (tlPinMessage == null) {
        break missingId;
      }

      id = R.id.tvAttachment;
      AppCompatTextView tvAttachment = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachment == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // Looked up as a TextView to match the field, so any TextView subclass in the layout passes
      // this check.
      id = R.id.tv_chat_disable;
      TextView tvChatDisable = ViewBindings.findChildViewById(rootView, id);
      if (tvChatDisable == null) {
        break missingId;
      }

      id = R.id.tvMicroPhone;
      AppCompatTextView tvMicroPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvMicroPhone == null) {
        break missingId;
      }

      id = R.id.tvPickGalleryVideo;
      AppCompatTextView tvPickGalleryVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvPickGalleryVideo == null) {
        break missingId;
      }

      id = R.id.tvRecordVideo;
      AppCompatTextView tvRecordVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordVideo == null) {
        break missingId;
      }

      id = R.id.tvTakePhoto;
      AppCompatTextView tvTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvTakePhoto == null) {
        break missingId;
      }

      id = R.id.tv_top_time;
      AppCompatTextView tvTopTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTopTime == null) {
        break missingId;
      }

      id = R.id.tvVideo;
      AppCompatTextView tvVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvVideo == null) {
        break missingId;
      }

      id = R.id.v_shadow_bg;
      View vShadowBg = ViewBindings.findChildViewById(rootView, id);
      if (vShadowBg == null) {
        break missingId;
      }

      id = R.id.videoBadgeTv;
      AppCompatTextView videoBadgeTv = ViewBindings.findChildViewById(rootView, id);
      if (videoBadgeTv == null) {
        break missingId;
      }

      id = R.id.viewBackground;
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      // Last lookup. Getting past it means every required view was found and the constructor call
      // below runs.
      id = R.id.vpPinMessage;
      ViewPager2 vpPinMessage = ViewBindings.findChildViewById(rootView, id);
      if (vpPinMessage == null) {
        break missingId;
      }

      // The cast root is passed twice, once as rootView and once as container. The argument order
      // must mirror the constructor's parameter list exactly, since a mismatch between same-typed
      // neighbours would not be caught by the compiler.
      return new FragmentChatMessagesBinding((CoordinatorLayout) rootView, availableText, badgeTv,
          bottomLine, bottomSheetAttachment, bottomSheetEmojiPicker, bottomView,
          businessHoursContainer, chatHeader, clGroups, clVideoCall, container, divider1, divider2,
          divider3, divider4, divider5, emojiPicker, etMessage, fab, fgAudioChatContainer,
          groupNameTv, headerLine, headerSubtitleTv, holderImage, ivAttachment, ivAttachmentIcon,
          ivBack, ivCameraIcon, ivClose, ivFilmIcon, ivGroupImage, ivGroups, ivImageIcon,
          ivMicroPhone, ivRecordVideo, ivSend, ivVideoCall, layoutAttachment, layoutCancel,
          layoutMicroPhone, layoutPickGalleryPhoto, layoutPickGalleryVideo, layoutPinMessage,
          layoutRecordVideo, layoutTakePhoto, mcvEmojiPicker, mcvFab, mcvMessage, mcvTopTime,
          msgAuthor, msgImage, msgText, pinMessageSeparator, placeholderInitials, placeholderIv,
          placeholderTv, progressBar, replyBottomLine, replyContainer, rvChat, tlPinMessage,
          tvAttachment, tvCancel, tvChatDisable, tvMicroPhone, tvPickGalleryVideo, tvRecordVideo,
          tvTakePhoto, tvTopTime, tvVideo, vShadowBg, videoBadgeTv, viewBackground, vpPinMessage);
    }
    // getResourceName turns the numeric id into its full resource name. For example, a missing
    // R.id.rvChat is reported as "com.seltafen.fitness:id/rvChat" instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break. The label and the String share the name missingId without
    // conflict, because labels and variables are in separate namespaces in Java. If the id had no
    // resource name, getResourceName would throw Resources.NotFoundException before this line. The
    // failure surfaces as a NullPointerException, so callers catching the missing-view case must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
