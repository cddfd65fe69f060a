package com.ixletor.vstb.download;

import com.ixletor.vstb.core.DownloadEventReporter;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.cache3.QueueDatabase;

import java.util.ArrayList;

/**
 * The DownloadQueue class manages the queue of active downloads and failed downloads.
 * This class also utilizes the DownloadRightsChecker class to requeue or interrupt
 * downloads based on the current rights state.
 */
public class DownloadQueue {

    private static final String[] STRINGS;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
    }

    private static final String TAG = DownloadQueue.class.getSimpleName();

    private final ArrayList<QueueItem> activeItems = new ArrayList<QueueItem>();

    private final ArrayList<QueueItem> failedItems = new ArrayList<QueueItem>();

    private final DownloadRightsChecker rightsChecker;

    public DownloadQueue(DownloadRightsChecker rightsChecker) {
        this.rightsChecker = rightsChecker;
    }

    /**
     * Restores a hidden string by XOR-ing each character with a five-value key.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }
    
    public void reloadItems() {    	
    	QueueDatabase.getInstance().logQueue();
    	
    	ArrayList<QueueItem> items = QueueDatabase.getInstance().getItems();
        synchronized (this) {        
        	activeItems.clear();
        	failedItems.clear();
        	
        	// Place items in the failed or active list based on state
        	for(QueueItem item : items) {
        		if(item.getStatus().equals(QueueItem.Status.FAILED)) {
        			failedItems.add(item);
        		}
        		
        		if(item.getStatus().equals(QueueItem.Status.DOWNLOADING) || 
        				item.getStatus().equals(QueueItem.Status.QUEUED) ||
        				item.getStatus().equals(QueueItem.Status.PAUSED) ||
        				item.getStatus().equals(QueueItem.Status.INTERRUPTED)) {
        			activeItems.add(item);
        		}
        	}
        }
    }

    /**
     * Adds an item to the download queue.
     * 
     * @param item item to add
     */
    public void addItem(QueueItem item) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[14] + item + "");

        synchronized (this) {
            if(!activeItems.contains(item)) {
                activeItems.add(item);
            }
        }
        logState();
    }

    /**
     * Moves an item to the front of the download queue. If the item pushed to the second
     * position is currently downloading, then it will be set back to QUEUED.
     * 
     * @param contentId content id of an item to 'pull' to the forefront of the queue.
     */
    public void moveToFront(String contentId)
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[0] + contentId + "");

        synchronized (this) {
            int indexToBeRemoved = 0;
            for(int i=0; i<activeItems.size(); i++) {
                if(activeItems.get(i).getContentId().equals(contentId)) {
                    indexToBeRemoved = i;
                    break;
                }
            }

            QueueItem item = activeItems.remove(indexToBeRemoved);
            activeItems.add(0, item);

            // If the item being 'bumped' is downloading, set it so it stops first and comes on
            // immediately after.
            if(activeItems.size() > 1 && activeItems.get(1).getStatus().equals(QueueItem.Status.DOWNLOADING)) {
                setItemStatus(activeItems.get(1), QueueItem.Status.QUEUED);
            }
        }
        logState();
    }

    /**
     * Moves an item to the back of the download queue. If the item now in the second
     * position is currently downloading, then it will be set back to QUEUED.
     * 
     * @param contentId content id of an item to 'shove' to the back of the queue.
     */
    public void moveToBack(String contentId)
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[7] + contentId + "");

        synchronized (this) {
            int indexToBeRemoved = 0;
            for(int i=0; i<activeItems.size(); i++) {
                if(activeItems.get(i).getContentId().equals(contentId)) {
                    indexToBeRemoved = i;
                    break;
                }
            }

            QueueItem item = activeItems.remove(indexToBeRemoved);
            activeItems.add(item);

            // If the item now second in the queue is downloading, set it so it stops first
            // and comes on immediately after.
            if(activeItems.size() > 1 && activeItems.get(1).getStatus().equals(QueueItem.Status.DOWNLOADING)) {
                setItemStatus(activeItems.get(1), QueueItem.Status.QUEUED);
            }
        }
        logState();
    }

    /**
     * Move the item represented by the content-id up one position in priority.
     * @param contentId content id of the item to move
     */
    public void moveUp(String contentId)
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[5] + contentId + "");

        synchronized (this) {
            int indexToBeRemoved = indexOfContentId(contentId);
            int swapWithIndex = indexToBeRemoved-1;
            QueueItem item = activeItems.remove(swapWithIndex);
            activeItems.add(indexToBeRemoved, item);

            // If the item being 'demoted' is downloading, set it so it stops first and comes on
            // immediately after.
            if(activeItems.size() > 1 && activeItems.get(1).getStatus().equals(QueueItem.Status.DOWNLOADING)) {
                setItemStatus(activeItems.get(1), QueueItem.Status.QUEUED);
            }
        }
        logState();
    }

    /**
     * Move the item represented by the content-id down one position in priority.
     * @param contentId content id of the item to move
     */
    public void moveDown(String contentId)
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[13] + contentId + "");

        synchronized (this) {
            int indexToBeRemoved = indexOfContentId(contentId);
            int swapWithIndex = indexToBeRemoved+1;
            QueueItem item = activeItems.remove(indexToBeRemoved);
            activeItems.add(swapWithIndex, item);

            // If the item being 'demoted' is downloading, set it so it stops first and comes on
            // immediately after.
            if(activeItems.size() > 1 && activeItems.get(1).getStatus().equals(QueueItem.Status.DOWNLOADING)) {
                setItemStatus(activeItems.get(1), QueueItem.Status.QUEUED);
            }
        }
        logState();
    }

    public void setItemStatus(QueueItem item, QueueItem.Status status) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[16]);

        synchronized (this) {
            QueueItem found = null;
            for(QueueItem candidate : activeItems) {
                if(candidate.getContentId().equals(item.getContentId())) {
                    // Use the object held in the queue directly.
                    found = candidate;
                    break;
                }
            }

            // Failed items may still need updating of their status
            if(found == null) {
                for(QueueItem candidate : failedItems) {
                    if(candidate.getContentId().equals(item.getContentId())) {
                        // Use the object held in the queue directly.
                        found = candidate;
                        break;
                    }
                }
            }

            if (found != null)
            {
                found.setStatus(status);
                QueueDatabase.getInstance().updateStatus(found);
            }
        }
    }

    public void pauseAll()
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[17]);
        
        synchronized (this) {
            for(QueueItem item : activeItems) {
            	setItemStatus(item, QueueItem.Status.PAUSED);
            }
        }
        logState();
    }

    public void resumeAll()
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[15]);
        
        synchronized (this) {
            for(QueueItem item : activeItems) {
            	if(item.getStatus().equals(QueueItem.Status.PAUSED) || item.getStatus().equals(QueueItem.Status.INTERRUPTED)) {
            		setItemStatus(item, QueueItem.Status.QUEUED);
            	}
            }
        }
        logState();
    }

    public void interruptAll()
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[9]);
        
        synchronized (this) {
            for(QueueItem item : activeItems) {
            	if(item.getStatus().equals(QueueItem.Status.DOWNLOADING) || item.getStatus().equals(QueueItem.Status.QUEUED)) {
            		setItemStatus(item, QueueItem.Status.INTERRUPTED);
            	}
            }
        }
        logState();
    }

    /**
     * Requeues all downloads from INTERRUPTED -> QUEUED status in the queue
     */
    public void requeueInterrupted()
    {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[6]);
        
        synchronized (this) {
            for(QueueItem item : activeItems) {
            	if(item.getStatus().equals(QueueItem.Status.INTERRUPTED)) {
            		setItemStatus(item, QueueItem.Status.QUEUED);
            	}
            }
        }
        
        // After moving all INTERRUPTED items into the QUEUED state, 
        // run verifyRights to possibly move items from QUEUED -> INTERRUPTED
        verifyRights();
        
        logState();
    }

    /**
     * Checks rights on all items remaining in the queue. INTERRUPTED items which have rights
     * are moved to QUEUED, and QUEUED items which no longer have rights are moved to an
     * INTERRUPTED state.
     */
    public void verifyRights() {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[3]);
        
        synchronized (this) {
            for(QueueItem item : activeItems) {
            	boolean authorized = rightsChecker.checkRights(item, false, STRINGS[3]);
                
            	// If item is currently INTERRUPTED and we now have rights, set to QUEUED
            	if(item.getStatus().equals(QueueItem.Status.INTERRUPTED) && authorized) {
                    setItemStatus(item, QueueItem.Status.QUEUED);
                }
            	
                if(item.getStatus().equals(QueueItem.Status.QUEUED) && !authorized) {
                    LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, item + STRINGS[4]);
                    setItemStatus(item, QueueItem.Status.INTERRUPTED);
                    DownloadEventReporter.getInstance().notifyDownloadInterrupted(item, rightsChecker.getContext());
                }
            }
        }
        logState();
    }

    /**
     * Removes an item from the queue completely, without the sense of 'failure'.
     *
     * @param item the item to remove
     */
    public void removeItem(QueueItem item){
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[12] + item + "");

        synchronized (this) {
            activeItems.remove(item);
        }
        logState();
    }

    /**
     * Removes the item specified by contentId and moves the item to the 
     * failed item queue.
     * 
     * @param contentId ID of the content item to mark as failed.
     */
    public void markFailed(String contentId) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[8] + contentId + "");

        synchronized (this) {
            for(QueueItem item : activeItems) {
            	if(item.getContentId().equals(contentId)) {
            		setItemStatus(item, QueueItem.Status.FAILED);

                    // Take the item out of the active items
                    activeItems.remove(item);
                    
                    // Only add to failed items once
                    if(failedItems.contains(item)) {
                    	break;
                    }

                    failedItems.add(item);
                    break;
            	}
            }
        }
        logState();
    }

    /**
     * Removes an item from both failed and queued download items.
     *
     * @param item user directed delete
     */
    public void discardItem(QueueItem item){
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[10] + item + "");

        synchronized (this) {
            activeItems.remove(item);
            failedItems.remove(item);
        }
        logState();
    }
    
    
    /**
     * Remove the first item with this ContentID from the active items and from the failed items
     */
    public void removeByContentId(String contentId){
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[10] + contentId + "");
        
        synchronized (this) {
            for(QueueItem item : activeItems) {
            	if(item.getContentId().equals(contentId)) {
            		activeItems.remove(item);
            		break;
            	}
            }
            
            for(QueueItem item : failedItems) {
            	if(item.getContentId().equals(contentId)) {
            		failedItems.remove(item);
            		break;
            	}
            }
        }
    }

    public boolean containsItem(QueueItem item) {
        synchronized (this) {
            return activeItems.contains(item) || failedItems.contains(item);
        }
    }

    public boolean containsContentId(String contentId) {
        synchronized (this) {
            boolean found = false;
        	
            for(QueueItem item : activeItems) {
                if(item.getContentId().equals(contentId)) {
                    found = true;
                    break;
                }
            }
            
            if(!found) {
                for(QueueItem item : failedItems) {
                    if(item.getContentId().equals(contentId)) {
                        found = true;
                        break;
                    }
                }
            }
            
            return found;
        }
    }

    public boolean hasDownloading() {
        synchronized (this) {
        	boolean found = false;
            for(QueueItem item : activeItems) {
                if(item.getStatus().equals(QueueItem.Status.DOWNLOADING)) {
                    found = true;
                    break;
                }
            }
            
            return found;
        }
    }

    public int indexOfContentId(String contentId)
    {
        synchronized (this) {
            int foundIndex =  Integer.MAX_VALUE;
            
            for (int cPos=0; cPos<activeItems.size(); cPos++)
            {
                QueueItem sItem = activeItems.get(cPos);
                if (sItem.getContentId().equals(contentId))
                {
                    foundIndex = cPos;
                    break;
                }
            }
            return foundIndex;
        }
    }

    /**
     * Verifies rights and returns the next item in the list: either downloading, or Queued.
     * 
     * @return next item to process, or null if there are no items left in the queue
     */
    public QueueItem nextItem() {
        verifyRights();

        synchronized (this) {
            QueueItem nextItem = null;
            for(QueueItem item : activeItems) {
            	if(item.getStatus().equals(QueueItem.Status.DOWNLOADING) ||
                        item.getStatus().equals(QueueItem.Status.QUEUED)) {
            		nextItem = item;
            		break;
            	}            	
            }
            
            return nextItem;
        }
    }

    public QueueItem findByContentId(String contentId) {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[11] + contentId + "");

        synchronized (this) {
	        for(QueueItem item : activeItems) {
	            if (item.getContentId().equals(contentId)) {
	                return item;
	            }
	        }
	
	        return null;
        }
    }

    public int totalCount() {
        synchronized (this) {
            return failedItems.size() + activeItems.size();
        }
    }

    public int activeCount() {
        synchronized (this) {
            return activeItems.size();
        }
    }

    public ArrayList<QueueItem> snapshot() {
        ArrayList<QueueItem> snapshot = new ArrayList<QueueItem>();
        synchronized (this) {
            for(QueueItem item : failedItems) {
                try {
                    snapshot.add(item.clone());
                } catch(CloneNotSupportedException cnse) {
                    // Items that cannot be cloned are left out
                }
            }
            for(QueueItem item : activeItems) {
                try {
                    snapshot.add(item.clone());
                } catch(CloneNotSupportedException cnse) {
                    // Items that cannot be cloned are left out
                }
            }
        }
        return snapshot;
    }
    
    private void logState() {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[1]);
        synchronized (this) {
            for(int i=0; i<failedItems.size(); i++) {
                QueueItem item = failedItems.get(i);
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, item.toString());
            }

            for(int i=0; i<activeItems.size(); i++)                        {
                QueueItem item = activeItems.get(i);
                LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, item.toString());
            }

        }
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[2]);
    }
}
