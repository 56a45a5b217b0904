package com.teldavia.android.model.followed;

import com.teldavia.android.model.BaseResponseItem;

/**
 * Response of addfavplayer / deletefavplayers; only the success flag is read.
 */
public class AddRemoveFollowPlayerResponse extends BaseResponseItem {
}
