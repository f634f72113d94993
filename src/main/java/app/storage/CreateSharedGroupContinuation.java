package app.storage;

// Suspend state for PoiRepository.createSharedGroup.
public final class CreateSharedGroupContinuation extends e3.c_2 {
    public int label;

    public final PoiRepository repository;
    public Object result;

    public CreateSharedGroupContinuation(PoiRepository poiRepository, e3.c_2 completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stores the resumed value and sets label's top bit before re-entering createSharedGroup
        // with this state.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.createSharedGroup(null, null, this);
    }
}
