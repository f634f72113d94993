/*
 * SyncRepository.thinStartupPositions holds a lot of in-progress state here while suspended: two
 * device lists, two Iterators (one named for positions), the current TeamDeviceCore, two position
 * lists, a timestamp, a SyncRepository reference and eight int spills, plus label and the resumed
 * result.
 */
package app.storage;

import com.calvivan.xopoz.model.TeamDeviceCore;

import java.util.Iterator;
import java.util.List;

// Suspend state for SyncRepository.thinStartupPositions.
public final class ThinStartupPositionsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public List cachedDevices;
    public List devices;
    public Iterator iterator;
    public Iterator positionIterator;
    public TeamDeviceCore teamDevice;
    public List positionList;
    public List positions;
    public SyncRepository syncRepository;
    public int label;

    public final SyncRepository repository;
    public Object result;
    public long timestamp;
    public int spill0;
    public int spill1;
    public int spill2;
    public int spill3;
    public int spill4;
    public int spill5;
    public int spill6;
    public int spill7;

    public ThinStartupPositionsContinuation(SyncRepository syncRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label marks re-entry to thinStartupPositions as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.thinStartupPositions(null, this);
    }
}
