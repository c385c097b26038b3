/*
 * Binds the password suggestions of one hotspot into RecyclerView rows, each with a collapsible
 * details area, two copy controls, a connect icon and up/down vote controls. onBindViewHolder
 * paints a row from its Suggestion, while the holder's click listeners look the Suggestion up
 * again through getAdapterPosition. A vote sends a Details request through HotspotPasswordTask; on
 * a 200 status the new counts and the user's vote are written into that same Suggestion and
 * notifyItemChanged repaints the row. A connect click queries the Realm instance opened in the
 * constructor by wifiId, posts two EventBus events and starts the connection. The public animation
 * methods act on the single shared animation field that the holders assign.
 */
package com.raltatia.wifi.adapters;

import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.ErrorMessages;
import com.raltatia.wifi.models.Details;
import com.raltatia.wifi.models.Suggestion;
import com.raltatia.wifi.models.config.PasswordUsedEvent;
import com.raltatia.wifi.models.config.ScanResultHolder;
import com.raltatia.wifi.models.realm.WifiObject;
import com.raltatia.wifi.tasks.HotspotPasswordTask;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.FontLoader;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the list
 * of passwords of a hotspot
 * that controls the numbers
 * of 'up' and 'down' votes (thumbs icons)
 * as well as the copy and connect icon buttons.
 */
public class PasswordListAdapter extends RecyclerView.Adapter<PasswordListAdapter.PasswordViewHolder> {

	/**
	 * Log tag passed to every MessageUtils.logTagged and logError call in this adapter.
	 */
	private static final String TAG = PasswordListAdapter.class.getSimpleName();
	private Context context;
	/**
	 * The same list object the constructor received; getItemCount reads its size, so it must not
	 * be null.
	 */
	private List<Suggestion> items;
	/**
	 * One-shot flag: only the first bind of position 0 expands its details, and then the flag
	 * stays false for the adapter's lifetime, so a later rebind of row 0 (for example after a
	 * vote) collapses it.
	 */
	private boolean showHeader = true;

	/**
	 * Hotspot id, used both as the Realm lookup key when connecting and as the wifi id in vote
	 * requests.
	 */
	private String wifiId;
	/**
	 * Read on every bind to show or hide each row's connect area.
	 */
	private boolean showConnect;

	/**
	 * Default Realm instance opened once in the constructor and queried by the connect click.
	 */
	private Realm realm;

	/**
	 * One field shared by every view holder; the first holder built sets it and each connect click
	 * overwrites it, so startAnimation and the stop methods act on the most recently assigned row's drawable.
	 */
	private AnimationDrawable animation;

	/**
	 * Keeps references to the arguments, not copies, so later changes to the suggestions list are
	 * seen by the adapter.
	 */
	public PasswordListAdapter(Context context, List<Suggestion> suggestions, String wifiId, boolean showConnect) {
		this.context = context;
		this.items = suggestions;
		this.wifiId = wifiId;
		this.showConnect = showConnect;
		this.realm = Realm.getDefaultInstance();
	}

	/**
	 * Holders are recycled, so each visibility, text colour and background is set again here on
	 * every path; otherwise a row would keep the look of the suggestion it showed before.
	 */
	@Override
	public void onBindViewHolder(PasswordViewHolder holder, int position) {

		// Populate the view with the data of our password obejct at position
		// 'position'
		Suggestion suggestion = items.get(position);

		// Only the first bound item starts expanded
		if (showHeader && position == 0) {
			holder.detailsLayout.setVisibility(View.VISIBLE);
			showHeader = false;
		} else {
			holder.detailsLayout.setVisibility(View.GONE);
		}

		// Add all the information into the view widgets to display it
		holder.addedDateText.setText(suggestion.getDate());

		// The literal text "null" is treated as missing, the same as a Java null; the added-by
		// branch below can still change this visibility and replace the text with a relative date.
		if (suggestion.getDate() != null && !suggestion.getDate().equals("null")) {
			holder.addedDateText.setVisibility(View.VISIBLE);
		} else {
			holder.addedDateText.setVisibility(View.GONE);
		}

		holder.passwordText.setText(suggestion.getPassword());

		// The font is applied again on each bind, so recycled rows always get it.
		FontLoader.DEFAULT_FONT.applyFont(context, holder.passwordText);

		// Clear any previous background
		holder.addedByIcon.setBackgroundResource(0);

		if (suggestion.getAddedBy() != null) {
			// Set drawable incase we have no url to user
			if (suggestion.getAddedBy().getImageUrl() != null) {
				AnimationHelper.loadImageUrl(context, holder.addedByIcon,
					suggestion.getAddedBy().getImageUrl());
			} else {
				AnimationHelper.loadImageResource(context, holder.addedByIcon,
					R.drawable.ic_user_profile_grey);
			}

			// Only show the WifiMapper text if it was
			// WifiMapper's password suggestion
			if (!suggestion.getAddedBy().getName().equals("WifiMapper")) {
				holder.addedByWifiMapperText.setVisibility(View.GONE);
				holder.addedDateText.setVisibility(View.GONE);
			} else {
				holder.addedByWifiMapperText.setVisibility(View.VISIBLE);
				holder.addedDateText.setVisibility(View.VISIBLE);
				AnimationHelper.loadImageResource(context, holder.addedByIcon,
					R.drawable.small_wifimapper_logo);
			}

			// The localized format string receives the added-by name as its single argument.
			holder.addedByText.setText(String.format(context.getString(R.string.x_added_this_password),
				suggestion.getAddedBy().getName()));

			// Only a real date on a WifiMapper suggestion is formatted and shown.
			if (suggestion.getDate() != null && !suggestion.getDate().equals("null")
				&& suggestion.getAddedBy().getName().equals("WifiMapper")) {
				holder.addedDateText.setText(WifiUtils.formatRelativeDate(suggestion.getDate()));
				holder.addedDateText.setVisibility(View.VISIBLE);
			} else {
				holder.addedDateText.setVisibility(View.GONE);
			}

		} else {
			AnimationHelper.loadImageResource(context, holder.addedByIcon,
				R.drawable.small_wifimapper_logo);
		}

		// Both labels are reset to grey first, so a row with no vote never keeps a colour from a
		// recycled row.
		holder.worksText.setTextColor(WifiUtils.getColorCompat(context, R.color.wm_grey_66));
		holder.doesNotWorkText.setTextColor(
			WifiUtils.getColorCompat(context, R.color.wm_grey_66));

		holder.thumbUpIcon.setBackgroundResource(0);
		holder.thumbDownIcon.setBackgroundResource(0);

		// getUserVote is a three-state Boolean: null means no vote (both thumbs grey), true means
		// up (teal), false means down (red).
		if (suggestion.getUserVote() != null) {
			if (suggestion.getUserVote()) {
				holder.worksText.setTextColor(WifiUtils.getColorCompat(context, R.color.wm_teal));
				holder.doesNotWorkText.setTextColor(
					WifiUtils.getColorCompat(context, R.color.wm_grey_66));

				holder.thumbUpIcon.setBackgroundResource(R.drawable.ic_thumb_up_teal);
				holder.thumbDownIcon.setBackgroundResource(R.drawable.ic_thumb_down_grey);
			} else {
				holder.worksText.setTextColor(
					WifiUtils.getColorCompat(context, R.color.wm_grey_66));
				holder.doesNotWorkText.setTextColor(WifiUtils.getColorCompat(context, R.color.wm_red));

				holder.thumbUpIcon.setBackgroundResource(R.drawable.ic_thumb_up_grey);
				holder.thumbDownIcon.setBackgroundResource(R.drawable.ic_thumb_down_red);
			}
		} else {
			holder.thumbUpIcon.setBackgroundResource(R.drawable.ic_thumb_up_grey);
			holder.thumbDownIcon.setBackgroundResource(R.drawable.ic_thumb_down_grey);
		}

		// Shown as "up / total", e.g. up 3 and down 1 give "3 / 4"; a total of 0 hides the score.
		// With null votes the score is hidden.
		if (suggestion.getVotes() != null) {
			// With up 0 and down 0 the text becomes "0 / 0" but is hidden by the zero-sum check
			// below.
			String thumbScoreString = suggestion.getVotes().getUp() + " / "
				+ (suggestion.getVotes().getUp() + suggestion.getVotes().getDown());
			holder.thumbScoreText.setText(thumbScoreString);

			int upDownSum = suggestion.getVotes().getUp() + suggestion.getVotes().getDown();
			if (upDownSum == 0) {
				holder.thumbScoreText.setVisibility(View.GONE);
			} else {
				holder.thumbScoreText.setVisibility(View.VISIBLE);
			}
		} else {
			holder.thumbScoreText.setVisibility(View.GONE);
		}

		// items.get(position) has already succeeded above, so the list is non-empty here and this
		// branch shows the copy area.
		if (items != null && items.size() != 0) {
			holder.copyPasswordLayout.setVisibility(View.VISIBLE);
		} else {
			holder.copyPasswordLayout.setVisibility(View.GONE);
		}

		if (showConnect) {
			holder.connectLayout.setVisibility(View.VISIBLE);
		} else {
			holder.connectLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public PasswordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; the parent is still
		// passed so the layout params from the XML apply.
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.password_list_item, parent, false);
		return new PasswordViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Empties and refills the list passed to the constructor instead of replacing it. If
	 * suggestions is that same list object, clear empties it first and the adapter ends up with no
	 * items.
	 */
	public void updateItems(List<Suggestion> suggestions) {
		items.clear();
		items.addAll(suggestions);
		// A full refresh: every visible row is bound again.
		notifyDataSetChanged();
	}

	/**
	 * Holds all view positions for
	 * Suggestion.
	 *
	 * Also holds all code that requires a
	 * Suggestion in the list or it's methods
	 */
	public class PasswordViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener {

		/**
		 * Only set here and never changed in this class, so the constructor check below always
		 * collapses details.
		 */
		private boolean expanded = false;

		// The header
		private View headerView;
		private RelativeLayout copyPasswordLayout;
		private RelativeLayout connectLayout;
		private RelativeLayout detailsLayout;

		private TextView passwordText;
		private ImageView addedByIcon;
		private TextView addedByText;
		private TextView addedByWifiMapperText;

		private TextView thumbScoreText;
		private TextView addedDateText;

		private ImageView thumbUpIcon;
		private ImageView thumbDownIcon;

		private TextView worksText;
		private TextView doesNotWorkText;

		// Debug
		private RelativeLayout debugLayout;

		private View copyButton;

		private ImageView connectIcon;
		private ImageView connectionAnimationIcon;

		private ProgressBar voteProgress;

		private View thumbUpArea;
		private View thumbDownArea;

		private TextView connectionStatsText;

		public PasswordViewHolder(View itemView) {
			super(itemView);

			headerView = itemView.findViewById(R.id.vHeader);
			copyPasswordLayout = (RelativeLayout) itemView.findViewById(R.id.rlCopyPassword);
			// Copies the password from the row's TextView. Below API 11 the android.text
			// ClipboardManager with setText is used; from 11 on, a labelled ClipData is set as the
			// primary clip. The snackbar is shown before the copy.
			copyPasswordLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (passwordText != null && passwordText.getText() != null) {
						MessageUtils.showSnackbar(context, R.id.rootPasswordListItem,
							context.getString(R.string.password_copied_to_clipboard));
						if (Build.VERSION.SDK_INT < 11) {
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
								Context.CLIPBOARD_SERVICE);
							clipboard.setText(passwordText.getText());
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
								.getSystemService(
									Context.CLIPBOARD_SERVICE);
							android.content.ClipData clip = ClipData.newPlainText(
								"WifiMapper-Password",
								passwordText.getText());
							clipboard.setPrimaryClip(clip);
						}
					} else {
						MessageUtils.showSnackbar(context, R.id.rootPasswordListItem,
							context.getString(R.string.we_dont_have_password));
					}
				}
			});


			connectLayout =
				(RelativeLayout) itemView.findViewById(R.id.rlConnectToWifiWithPassword);
			connectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			detailsLayout = (RelativeLayout) itemView.findViewById(
				R.id.rlExpandedPasswordDetails);
			passwordText = (TextView) itemView.findViewById(R.id.tvPassword);
			addedByIcon = (ImageView) itemView.findViewById(R.id.ivAddedByIcon);
			addedByText = (TextView) itemView.findViewById(R.id.tvPasswordAddedBy);
			addedByWifiMapperText = (TextView) itemView.findViewById(
				R.id.tvPasswordAddedByWifiMapper);

			thumbScoreText = (TextView) itemView.findViewById(R.id.tvThumbScore);
			addedDateText = (TextView) itemView.findViewById(R.id.tvAddedDate);

			thumbUpIcon = (ImageView) itemView.findViewById(R.id.ivThumbUp);
			thumbDownIcon = (ImageView) itemView.findViewById(R.id.ivThumbDown);

			thumbUpArea = itemView.findViewById(R.id.vThumbUpClickArea);
			thumbDownArea = itemView.findViewById(R.id.vThumbDownClickArea);

			// The listener fields are assigned by instance initializers, which run right after
			// super(itemView) and before this constructor's remaining statements, so they are
			// already non-null here.
			thumbUpArea.setOnClickListener(upvoteListener);
			thumbDownArea.setOnClickListener(downvoteListener);


			worksText = (TextView) itemView.findViewById(R.id.tvWorks);
			doesNotWorkText = (TextView) itemView.findViewById(R.id.tvDoesNotWork);

			// A header tap runs this holder's onClick, which toggles the details area.
			headerView.setOnClickListener(this);

			if (!expanded) {
				detailsLayout.setVisibility(View.GONE);
				detailsLayout.setEnabled(false);
			}

			// Unlike the layout listener above, this copies from the Suggestion model rather than
			// the TextView, and its snackbar targets the activity root id; the snackbar is shown
			// even when no password was copied.
			copyButton = itemView.findViewById(R.id.vCopyPassword);
			copyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// d() is used as this holder's adapter position; it can be stale or -1 after a
					// change, and -1 is ignored.
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					Suggestion suggestion = items.get(position);

					if (suggestion != null && suggestion.getPassword() != null) {
						if (Build.VERSION.SDK_INT < 11) {
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
								Context.CLIPBOARD_SERVICE);
							clipboard.setText(suggestion.getPassword());
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
								.getSystemService(
									Context.CLIPBOARD_SERVICE);
							android.content.ClipData clip = ClipData.newPlainText(
								"WifiMapper-Password",
								suggestion.getPassword());
							clipboard.setPrimaryClip(clip);
						}
					}

					MessageUtils.showSnackbar(context, R.id.rootPasswordActivity,
						"Password copied");
				}
			});

			connectIcon = (ImageView) itemView.findViewById(
				R.id.ivConnectToWifiWithPassword);
			connectionAnimationIcon = (ImageView) itemView.findViewById(
				R.id.ivConnectionAnimation);
			// Setting the animation list as background is what lets getBackground return a
			// drawable that can be cast to AnimationDrawable.
			connectionAnimationIcon.setBackgroundResource(
				R.drawable.animation_connecting_to_wifi);
			// Requires animation_connecting_to_wifi to be an AnimationDrawable, or this cast fails
			// when the first holder is built.
			if (animation == null) {
				animation = (AnimationDrawable) connectionAnimationIcon.getBackground();
			}
			connectIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					// The shared field now points at this row's drawable, so later calls to the
					// stop methods from outside affect the row that was clicked last.
					animation = (AnimationDrawable) connectionAnimationIcon.getBackground();

					Suggestion suggestion = items.get(position);

					if (suggestion != null && suggestion.getPassword() != null) {
						// Looks up every stored WifiObject whose "id" equals this adapter's
						// wifiId; only the first match is used.
						RealmResults<WifiObject> wifiResults =
							realm.where(WifiObject.class)
								.equalTo("id",
									wifiId)
								.findAll();

						// The connect only happens when the hotspot id is stored in Realm;
						// otherwise no animation, events or connect follow.
						if (wifiResults.size() > 0) {
							// The animation starts, then the password-used event and the
							// scan-result event are posted, and only after that does the connect
							// attempt begin.
							startAnimation();
							Hotspot2 wifiNetwork = WifiUtils.toWifiNetwork(wifiResults.first());

							EventBus.getDefault().post(
								new PasswordUsedEvent(suggestion.getId(), suggestion.getPassword()));

							EventBus.getDefault().post(new ScanResultHolder(wifiNetwork));

							wifiNetwork.connectWithPassword(
								context, suggestion.getPassword());
						}

					}
				}
			});

			// Hidden at first; each vote click shows it, and it is hidden again once its response
			// text arrives.
			voteProgress = (ProgressBar) itemView.findViewById(R.id.pbVoteAction);
			voteProgress.setVisibility(View.GONE);

			connectionStatsText = (TextView) itemView.findViewById(R.id.tvConnectionStats);

			debugLayout = (RelativeLayout) itemView.findViewById(R.id.rlDebug);

		}

		//region Voting actions

		private void onUpvoted(String response) {
			MessageUtils.showSnackbar(context, R.id.rootPasswordActivity, "Up-voted!");
		}

		/**
		 * A null response shows nothing; otherwise the error code is taken from the response and
		 * mapped to a user message.
		 */
		private void onUpvoteFailed(String response) {
			if (response != null) {
				MessageUtils.logTagged(TAG, response);
				String errorCode = ApiConfig.getErrorCode(response);
				MessageUtils.showSnackbar(context, R.id.rootPasswordActivity,
					ErrorMessages.getMessage(errorCode));
			}
		}

		// upvoteListener handles the task of
		// up-voting a Suggestion when the user presses
		// the thumbs icon
		private View.OnClickListener upvoteListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The index and the Suggestion object are captured at click time; the response
				// later updates that object and repaints whatever row then sits at the captured
				// index.
				final int position = getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				voteProgress.setVisibility(View.VISIBLE);
				final Suggestion suggestion = items.get(position);

				// The request carries the upvote action, the hotspot id, the stored access token,
				// and the password text and id of the suggestion.
				Details details = new Details();
				details.setAction("wm.action.hotspot_password.upvote");
				details.setWifiId(wifiId);
				details.setUserToken(ApiConfig.getAccessToken(context));
				details.setPassword(suggestion.getPassword());
				details.setPasswordId(suggestion.getId());

				HotspotPasswordTask upvoteTask =
					new HotspotPasswordTask(details, new TextListener() {

						@Override
						public void onText(String responseText) {

							MessageUtils.logTagged(TAG, "Server responded with: " + responseText);

							voteProgress.setVisibility(View.GONE);

							// Only status 200 counts as success; every other code, including an
							// unparseable response, goes to onUpvoteFailed.
							switch (ApiConfig.getStatusCode(responseText)) {

								case 200:
									try {
										// The new totals are read from content.votes.up and
										// content.votes.down; if any key is missing the
										// JSONException leaves the old counts in place.
										JSONObject json = new JSONObject(responseText);
										JSONObject content = json.getJSONObject("content");

										JSONObject votesObj = content.getJSONObject("votes");
										int up = votesObj.getInt("up");
										int down = votesObj.getInt("down");

										// Votes may be null; a JSON error is logged
										// but the vote is still recorded as the user's.
										if (suggestion.getVotes() != null) {
											suggestion.getVotes().setUp(up);
											suggestion.getVotes().setDown(down);
										}
									} catch (JSONException e) {
										MessageUtils.logError(TAG, e);
									}
									// Marking the vote as up makes the rebind below paint the
									// works label teal and the up thumb teal.
									suggestion.setUserVote(true);

									// Rebinds just this row so the new score and colours show.
									PasswordListAdapter.this.notifyItemChanged(position);

									onUpvoted(responseText);
									break;

								default:
									onUpvoteFailed(responseText);
									break;
							}
						}
					});
				// Sends the request; the result only comes back through the onText callback above.
				upvoteTask.execute();
			}
		};

		private void onDownvoted(String response) {
			MessageUtils.showSnackbar(context, R.id.rootPasswordActivity, "Down-voted!");
		}

		/**
		 * Same handling as the upvote failure path: null shows nothing, otherwise an error message
		 * is looked up from the response's error code.
		 */
		private void onDownvoteFailed(String response) {
			if (response != null) {
				MessageUtils.logTagged(TAG, response);
				String errorCode = ApiConfig.getErrorCode(response);
				MessageUtils.showSnackbar(context, R.id.rootPasswordActivity,
					ErrorMessages.getMessage(errorCode));
			}
		}

		// downvoteListener handles the task of
		// down-voting a Suggestion when the user presses
		// the thumbs icon
		private View.OnClickListener downvoteListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Mirrors the upvote flow, with the downvote action and a false user vote on
				// success.
				final int position = getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				voteProgress.setVisibility(View.VISIBLE);
				final Suggestion suggestion = items.get(position);

				Details details = new Details();
				details.setAction("wm.action.hotspot_password.downvote");
				details.setWifiId(wifiId);
				details.setUserToken(ApiConfig.getAccessToken(context));
				details.setPassword(suggestion.getPassword());
				details.setPasswordId(suggestion.getId());

				HotspotPasswordTask downvoteTask =
					new HotspotPasswordTask(details, new TextListener() {

						@Override
						public void onText(String responseText) {
							MessageUtils.logTagged(TAG, "Server responded with: " + responseText);

							voteProgress.setVisibility(View.GONE);

							// Any status other than 200 is treated as a failed downvote.
							switch (ApiConfig.getStatusCode(responseText)) {

								case 200:
									try {
										JSONObject json = new JSONObject(responseText);
										JSONObject content = json.getJSONObject("content");

										JSONObject votesObj = content.getJSONObject("votes");
										int up = votesObj.getInt("up");
										int down = votesObj.getInt("down");

										if (suggestion.getVotes() != null) {
											suggestion.getVotes().setUp(up);
											suggestion.getVotes().setDown(down);
										}
									} catch (JSONException e) {
										MessageUtils.logError(TAG, e);
									}
									// A false vote makes the next bind paint the "does not work"
									// label and the down thumb red.
									suggestion.setUserVote(false);

									// The row is repainted in place with the new score and red
									// highlight.
									PasswordListAdapter.this.notifyItemChanged(position);

									onDownvoted(responseText);
									break;

								default:
									onDownvoteFailed(responseText);
									break;
							}
						}
					});
				// Sends the downvote; the response arrives only through onText.
				downvoteTask.execute();
			}
		};

		//endregion

		@Override
		public void onClick(View v) {
			// Returns early while the holder has no adapter position, for example during a layout
			// change, so items.get is never called with -1.
			final int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			Suggestion suggestion = items.get(position);

			MessageUtils.logTagged(TAG, "Clicked " + suggestion.getPassword());
			MessageUtils.logTagged(TAG, suggestion != null ? suggestion.toString() : "");
			// Expand or close the details for that item
			if (detailsLayout.getVisibility() == View.GONE) {
				detailsLayout.setVisibility(View.VISIBLE);
			} else if (detailsLayout.getVisibility() == View.VISIBLE) {
				detailsLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Starts the WiFi connection animation.
	 */
	public void startAnimation() {
		// The null check covers the time before any holder has been built.
		if (animation != null) {
			animation.start();
		}
	}

	/**
	 * Stops the WiFi connection animation.
	 */
	public void stopAnimation() {
		if (animation != null) {
			animation.stop();
		}
	}

	/**
	 * Stops the WiFi connection animation and
	 * displays the drawable at index 2.
	 */
	public void stopAtFinalFrame() {
		// Stops the animation, then shows the drawable at index 2 of the animation list, so that
		// list must have at least three frames.
		if (animation != null) {
			animation.stop();
			animation.selectDrawable(2);
		}
	}

	/**
	 * Stops the WiFi connection animation and
	 * displays the drawable at its first index.
	 */
	public void stopAtFirstFrame() {
		// Stops the animation and returns it to its first drawable, index 0.
		if (animation != null) {
			animation.stop();
			animation.selectDrawable(0);
		}
	}

}
