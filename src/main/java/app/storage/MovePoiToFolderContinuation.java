/*
 * Holds movePoiToFolder's place while it is suspended; group, poiId, timestamp and the savedOwner,
 * savedFolder and savedState slots keep its arguments and locals across each pause.
 */
package app.storage;

import com.calvivan.xopoz.dto.PoiGroupDto;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of PoiRepository.movePoiToFolder.
public final class MovePoiToFolderContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public PoiGroupDto group;
    public Object savedOwner;
    public String poiId;
    public Object savedFolder;
    public long timestamp;
    public Object savedState;
    public final PoiRepository repository;

    public MovePoiToFolderContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters movePoiToFolder with this object; the sign bit set on label marks the call as a
     * resumption, so the kept fields are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.movePoiToFolder(null, null, this);
    }
}
