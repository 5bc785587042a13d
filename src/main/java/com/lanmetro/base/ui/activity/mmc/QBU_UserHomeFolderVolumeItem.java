/*
 * Plain public-field holder for one volume's label, value, free size, default marker and folder
 * count, with no logic.
 */
package com.lanmetro.base.ui.activity.mmc;

public class QBU_UserHomeFolderVolumeItem {
	public String volumeLabel;
	public int volumeValue;
	public int freeSize;

    public int is_default_volume;
	public int FolderCounter;
}
