package com.teltara.ui.views.explorer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonDragAdapter;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Create a customized <code>CommonViewer</code>.
 */
public class ExplorerCommonViewer
   extends CommonViewer
{
   /**
    * Constructs an instance of this class.
    * 
    * @param aId
    *           The identifier of this viewer.
    * 
    * @param aParent
    *           The {@link Composite} this viewer will be placed in.
    * 
    * @param aStyle
    *           The style info.
    */
   public ExplorerCommonViewer(String aId, Composite aParent, int aStyle)
   {
      super(aId, aParent, aStyle);
   }

   /**
    * Adds drag and drop.
    */
   @Override
   protected void initDragAndDrop()
   {
      // Both copy and move are offered for drags out of this viewer and drops into it. The drop
      // adapter decides which targets accept them.
      int operations = DND.DROP_COPY | DND.DROP_MOVE;
      CommonDragAdapter dragAdapter = new CommonDragAdapter(getNavigatorContentService(), this);
      addDragSupport(operations, dragAdapter.getSupportedDragTransfers(), dragAdapter);

      // Drops go to ExplorerDropAdapter, which accepts local selections only, and only onto input
      // folders.
      ExplorerDropAdapter dropAdapter = new ExplorerDropAdapter(this);
      addDropSupport(operations, dropAdapter.getSupportedDropTransfers(), dropAdapter);
   }
}
