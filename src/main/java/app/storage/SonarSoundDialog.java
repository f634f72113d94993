/*
 * PoiRepository.insertPrivateGroup keeps groupName, folderId, teamId and a pending object here
 * with label and the resumed result, so they outlast a suspension.
 */
package app.storage;

// Suspend state for PoiRepository.insertPrivateGroup.
public final class SonarSoundDialog extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final PoiRepository repository;
    public Object pending;
    public String teamId;
    public String folderId;
    public String groupName;
    public Object result;

    public SonarSoundDialog(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the resume in label's sign bit before insertPrivateGroup runs again.
        this.label |= Integer.MIN_VALUE;
        return this.repository.insertPrivateGroup(null, null, this);
    }
}
