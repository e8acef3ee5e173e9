/*
 * Binds to DownloadService, forwards download commands to it through the IDownloaderService
 * binder, and relays the service's events to a single OnDownloadStateListener. The constructor
 * starts an asynchronous bind. onServiceConnected then stores mService and registers m_CallBack,
 * and only after that can the command methods reach the service. release cancels any running
 * download, unbinds and clears the listener. All public methods synchronize on the manager, so
 * commands from different threads run one at a time. The callback methods run on binder threads
 * and read the shared listener field without taking that lock.
 */
package com.norvilix.ppoyo.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentDownloadManager {
 
	public interface OnDownloadStateListener {

		void onDownloadStart(DownloadableItem item);
		void onDownloadPercent(DownloadableItem item, int percent);
		void onDownloadCancel(DownloadableItem item);
		void onDownloadNetworkFail(DownloadableItem item, int errorCode);
		void onDownloadMemoryError(DownloadableItem item, int errorCode);
	    void onAlreadyDownloaded(DownloadableItem item, boolean bHasNextItem);
	    void onUnzipStart(DownloadableItem item);
	    void onUnzipPercent(DownloadableItem item, int nProgress);
	    void onUnzipComplete(DownloadableItem item, boolean bHasNextItem);
	    void onUnzipError(DownloadableItem item, int nErrorCode);
	    void onDownloadComplete(DownloadableItem item, boolean bHasNextItem, boolean bUnzip);
	    void onDownloadCancelForEach(DownloadableItem item, boolean bHasNextItem);
    }
	
    /**
     * Held weakly so the manager does not keep the Context alive; release can unbind only while
     * that Context is still reachable.
     */
    WeakReference<Context> m_Context;
    IDownloaderService mService = null;
    /**
     * Only one listener is kept; setting a new one replaces the old, and null silences all events.
     */
    OnDownloadStateListener m_onDownloadStateListener;
    /**
     * Binding is asynchronous, so mService stays null until this connects. Only isBeingDownloaded
     * and release check for null; the other calls need the connection to be up first.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	 MyLog.e(ContentDownloadManager.class, "onServiceConnected");
            // registerCallBack dereferences mService, so the assignment must come before it.
            mService = IDownloaderService.Stub.asInterface(service);
            registerCallBack();
        }

        public void onServiceDisconnected(ComponentName className) {
        	MyLog.e(ContentDownloadManager.class, "onServiceDisconnected");
        	// Unregistering goes first because unregisterCallBack dereferences mService, which is
        	// cleared on the next line.
        	unregisterCallBack();
            mService = null;
        }
    };
    
    /**
     * The service calls these methods on a binder thread, not the main thread. Each event reads the
     * listener once, so a release on another thread can't clear it between the check and the call,
     * and is dropped while no listener is set.
     */
    private IDownloadCallback m_CallBack = new IDownloadCallback.Stub() {
		
		@Override
		public void OnUnzipStart(DownloadableItem item) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onUnzipStart(item);
		}
		
		@Override
		public void OnUnzipPercent(DownloadableItem item, int nPercent) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onUnzipPercent(item, nPercent);
		}
		
		@Override
		public void OnUnzipError(DownloadableItem item, int nErrorCode) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onUnzipError(item, nErrorCode);
		}
		
		@Override
		public void OnUnzipComplete(DownloadableItem item, boolean bHasNextItem) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onUnzipComplete(item, bHasNextItem);
		}
		
		@Override
		public void OnDownloadStart(DownloadableItem item) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onDownloadStart(item);
		}
		
		@Override
		public void OnDownloadPercent(DownloadableItem item, int nPercent) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onDownloadPercent(item, nPercent);
		}
		
		@Override
		public void OnDownloadNetworkFail(DownloadableItem item, int nErrorCode) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onDownloadNetworkFail(item, nErrorCode);
		}
		
		@Override
		public void OnDownloadMemoryError(DownloadableItem item, int nErrorCode) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onDownloadMemoryError(item, nErrorCode);
		}
		
		@Override
		public void OnDownloadComplete(DownloadableItem item, boolean bHasNextItem, boolean bUnzip) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onDownloadComplete(item, bHasNextItem, bUnzip);
		}
		
		@Override
		public void OnDownloadCancel(DownloadableItem item) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onDownloadCancel(item);
		}
		
		@Override
		public void OnAlreadyDownloaded(DownloadableItem item, boolean bHasNextItem) throws RemoteException {
			OnDownloadStateListener listener = m_onDownloadStateListener;
			if(listener != null)
				listener.onAlreadyDownloaded(item, bHasNextItem);
		}
        
        @Override
        public void OnDownloadCancelForEach(DownloadableItem item, boolean bHasNextItem)
        		throws RemoteException {
        	
        	 OnDownloadStateListener listener = m_onDownloadStateListener;
        	 if(listener != null)
        		 listener.onDownloadCancelForEach(item, bHasNextItem);
        	
        }

	};
    
    /**
     * With a null context nothing is bound and mService stays null, so isBeingDownloaded returns
     * false and cancelDownload does nothing, while the unchecked calls such as startDownload throw
     * NullPointerException.
     */
    public ContentDownloadManager(Context context) {
    	m_Context = new WeakReference<Context>(context);
    	if(context != null) {
            Intent i = new Intent(context, DownloadService.class);
            context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    public synchronized void setOnDownloadStateListener(OnDownloadStateListener onDownloadStateListner) {
    	m_onDownloadStateListener = onDownloadStateListner;
    }
    
    /**
     * The order matters: the cancel is sent while still bound, then the connection is dropped, and
     * the listener is cleared last so later callbacks find null and are ignored.
     */
    public synchronized void release() {
    	
    	try {
    		if(mService != null)
    			mService.cancelDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	Context context = m_Context.get();
    	if(context != null) context.unbindService(mConnection);
    	m_onDownloadStateListener = null;
    }
    
    /**
     * A RemoteException is swallowed, in which case the listener gets no events even though
     * commands still work.
     */
    private synchronized void registerCallBack() {
    	
    	try {
			mService.registerCallback(m_CallBack);
		} catch (RemoteException e) {
			
		}
    }
    
    private synchronized void unregisterCallBack() {
    	
    	try {
			mService.unregisterCallback(m_CallBack);
		} catch (RemoteException e) {
			
		}
    }
    
    public synchronized void setProgressForWholeItems(boolean isWhole){
    	try {
			mService.setProgressForWholeItems(isWhole);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
 
    public synchronized void addContent(DownloadableItem downloadContent) {
        MyLog.e(ContentDownloadManager.class , "addContent");
    	try {
    		MyLog.e(ContentDownloadManager.class , "addContent");
			mService.addContent(downloadContent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    }
    
    public synchronized void startDownload() {
    	
    	try {
			mService.startDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Checking isBeingDownloaded first means nothing is sent when idle or not yet connected; the
     * nested call works because synchronized locks in Java are reentrant.
     */
    public synchronized void cancelDownload() {
    	
    	try {
    		if(isBeingDownloaded()) 
    			mService.cancelDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Same guard as cancelDownload, but only the given item is passed to the service for
     * cancelling.
     */
    public synchronized void cancelDownloadForEach(DownloadableItem downloadable) {
    	
    	try {
    		if(isBeingDownloaded()) 
    			mService.cancelDownloadForEachItem(downloadable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns false both before the service connects and when the remote call throws, so false
     * does not prove that the service is idle.
     */
    public synchronized boolean isBeingDownloaded() {
    	
    	boolean result = false;
    	
    	try {
    		if(mService != null) 
        		result = mService.isBeingDownloaded();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
    
    /**
     * Returns 0 when the remote call throws, which a caller cannot tell apart from a real length
     * of 0.
     */
    public synchronized int getLength() {
    	
    	int length = 0;
    	try {
    		length = mService.getLength();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return length;
    }
    
    /**
     * Returns null rather than an empty list when the remote call throws, so callers must check
     * for null before iterating.
     */
    public synchronized ArrayList<DownloadableItem> getItemsLeft() {
    	
    	ArrayList<DownloadableItem> itemsLeft = null;
    	try {
    		itemsLeft = (ArrayList<DownloadableItem>)mService.getItemsLeft();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return itemsLeft;
    }
    
    /**
     * Returns the service's answer, or false when the remote call throws.
     */
    public synchronized boolean setDownloadbles(ArrayList<DownloadableItem> arrDownloadable) {
    	
    	boolean result = false;
    	
    	try {
			result = mService.setDownloadList(arrDownloadable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
	
}
