/*
 * Serializable bean for one playable section. It holds a list of Segment objects, a list of long
 * values in dexList, a position, the article's SelectedForm and a lock flag for the UI item. The
 * constructor leaves selectedForm null until setSelectedForm is called.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.net.NoObfuscationClassBase;
import com.cyvolio.deepvoice.ui.play.PlayerUIItemData;

import java.io.Serializable;
import java.util.List;

public class Section extends NoObfuscationClassBase implements PlayerUIItemData, Serializable {

    public List<Segment> segList;
    public long position;
    public List<Long> dexList;
    public SelectedForm selectedForm;

    /**
     * The int position is widened into the long field.
     */
    public Section (List<Segment> segList, List<Long> dexList, int position) {
        this.segList = segList;
        this.position = position;
        this.dexList = dexList;
    }

    public void setSelectedForm(SelectedForm selectedForm){
        this.selectedForm = selectedForm;
    }

    public boolean isLockedItem = false; // 标识当前Item是否被锁定

    public void setLockItem(boolean isLockedItem) {
        this.isLockedItem = isLockedItem;
    }

}
