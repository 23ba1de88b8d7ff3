/*
 * Runs the app's one screen with a Compose composer. onCreate sets up edge-to-edge drawing, checks
 * a launch pairing link, and installs showScreen as the root content. showScreen collects
 * Store.state while the lifecycle is started. It then shows the connect prompt, the blocklist
 * editor or the main content, with an error banner above them. Every method that takes a
 * UiComposer uses one restart-group pattern, where bit flags in changed and dirty decide whether
 * its body runs or skips to the group end. Pairing links from onCreate or onNewIntent must match a
 * recently stored connect state before a pairing task starts; rejections reach the UI through
 * errorMessage, and onResume bumps resumeCount and starts a background status sync.
 */
package dev.beldemex.stayfocus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.AccountSection;
import unnamed.ActivityAction;
import unnamed.ActivityLambda;
import unnamed.ActivityLifecycle;
import unnamed.AppListContent;
import unnamed.ApplySelectionAction;
import unnamed.BarStyle;
import unnamed.BaseActivity;
import unnamed.BlocklistEntry;
import unnamed.BlocklistUiState;
import unnamed.BoxMeasurePolicy;
import unnamed.Boxes;
import unnamed.ButtonColorDefaults;
import unnamed.ButtonColorSet;
import unnamed.ClockTicker;
import unnamed.ColorSpaceRef;
import unnamed.ColorSpaces;
import unnamed.Colors;
import unnamed.ColorsKey;
import unnamed.ColumnLayout;
import unnamed.ColumnMeasurePolicy;
import unnamed.CommonLambda;
import unnamed.ComposableContent;
import unnamed.ComposeExt;
import unnamed.ComposeHost;
import unnamed.ComposerModifiers;
import unnamed.Composers;
import unnamed.ContentBlock;
import unnamed.ContentDefaults;
import unnamed.ContentRestart;
import unnamed.DurationLabel;
import unnamed.EdgeToEdgeApplier;
import unnamed.EdgeToEdgeView;
import unnamed.EffectBlock;
import unnamed.EffectContext;
import unnamed.EffectLauncher;
import unnamed.FillModifier;
import unnamed.GeneratedSequence;
import unnamed.Helpers;
import unnamed.Inputs;
import unnamed.LabelContent;
import unnamed.Launcher;
import unnamed.Layouts;
import unnamed.LazyLists;
import unnamed.LifecycleContainer;
import unnamed.LifecycleHolder;
import unnamed.LifecycleLocals;
import unnamed.LifecycleState;
import unnamed.ListLambda;
import unnamed.LocalValues;
import unnamed.LogoRestart;
import unnamed.ModifierRoot;
import unnamed.Modifiers;
import unnamed.MutableLong;
import unnamed.MutableValue;
import unnamed.NextFunction;
import unnamed.NoContext;
import unnamed.NodeUtils;
import unnamed.PairTask;
import unnamed.RestartScope;
import unnamed.ResultCallback;
import unnamed.ResultLauncher;
import unnamed.ResultLifecycleObserver;
import unnamed.ResultRegistry;
import unnamed.RoundedShape;
import unnamed.RowLayout;
import unnamed.RowMeasurePolicy;
import unnamed.RowRestart;
import unnamed.RuleSet;
import unnamed.SavedStateTree;
import unnamed.SeedFunction;
import unnamed.SessionAction;
import unnamed.ShapeType;
import unnamed.Shapes;
import unnamed.SharedObject;
import unnamed.Singletons;
import unnamed.Sizes;
import unnamed.SnapshotState;
import unnamed.SpacedArrangement;
import unnamed.StartSessionAction;
import unnamed.StateCallback;
import unnamed.StateKt;
import unnamed.StateSetter;
import unnamed.StaticContent;
import unnamed.Store;
import unnamed.StatusRestart;
import unnamed.StatusSync;
import unnamed.StyleLambda;
import unnamed.SuspendBlock;
import unnamed.TextWeight;
import unnamed.Texts;
import unnamed.ThemeInfo;
import unnamed.ThemeLocals;
import unnamed.UiComposer;
import unnamed.UiDefaults;
import unnamed.UiLambda;
import unnamed.UiModifier;
import unnamed.ValueCallback;
import unnamed.ValueState;
import unnamed.VerticalAlignment;
import unnamed.VerticalArrangement;
import unnamed.ViewModelTree;
import unnamed.ViewTreeMarker;
import unnamed.Weight;
import unnamed.WindowHelper;
import unnamed.WindowHelper29;
import unnamed.WindowHelper30;
import unnamed.WindowHelper35;

/**
 * The composables are instance methods so they can read this activity's own state (errorMessage,
 * resumeCount) next to Store, and hand this to actions such as StartSessionAction and
 * ApplySelectionAction.
 */
public final class MainActivity extends BaseActivity {
    public static final int STABILITY = 0;
    /**
     * Text for the banner in showScreen; null means no banner is shown. It is set through
     * showError, for example when handlePairingIntent rejects a link.
     */
    public final SnapshotState errorMessage = StateKt.mutableStateOf(null);
    /**
     * Starts at 0 and grows by one in each onResume. Its value is never shown; only the read in
     * showContent matters.
     */
    public final MutableLong resumeCount = new MutableLong(0L);
    /**
     * Built as the last step of the constructor from the registry, the generated key and the same
     * contract object given to the observer.
     */
    public final ResultLauncher launcher;

    /**
     * Registers with the activity result registry while the object is constructed. The key is
     * unique per instance, a request code is assigned once per key, and a lifecycle observer is
     * attached so the registration follows this activity's lifecycle.
     */
    public MainActivity() {
        // Registers the result launcher; this has to happen before the activity is started.
        SharedObject contract = new SharedObject((byte) 15);
        ResultCallback callback = new ResultCallback(this);
        ResultRegistry registry = this.activityResultRegistry;
        Map requestCodeToKey = registry.requestCodeToKey;
        LinkedHashMap keyToRequestCode = registry.keyToRequestCode;
        // Each instance takes the next value of the shared counter, so two activities built in
        // turn get distinct keys, such as activity_rq#0 and activity_rq#1.
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        LinkedHashMap containers = registry.keyToLifecycleContainers;
        ActivityLifecycle lifecycle = this.lifecycleRegistry;
        // STARTED and every later state make this throw, so the registration has to happen while
        // the lifecycle is still earlier than STARTED, as it is during construction.
        if (lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) {
            String message = "LifecycleOwner " + this + " is attempting to register while current state is "
                    + lifecycle.state + ". LifecycleOwners must call register before they are STARTED.";
            throw new IllegalStateException(message.toString());
        }
        // A key that already has a request code keeps it; only a new key goes through the search
        // below.
        if ((Integer) keyToRequestCode.get(key) == null) {
            // Picks the first generated request code that is not in use yet.
            SeedFunction seed = new SeedFunction((byte) 0);
            // Candidate request codes come from a lazily generated sequence, and
            // ConstrainedOnceSequence allows it to be iterated a single time, which is what the
            // loop below does.
            GeneratedSequence codes = new GeneratedSequence(seed, new NextFunction(seed, (byte) 5));
            Iterator iterator = new ConstrainedOnceSequence(codes).iterator();
            Number code;
            // Takes codes until one is not yet a key of requestCodeToKey; if the first two
            // generated codes are taken, the third is used. If the sequence runs out first, fail
            // is called and the method does not continue past it.
            do {
                if (!iterator.hasNext()) {
                    CommonLambda.fail("Sequence contains no element matching the predicate.");
                    throw null;
                }
                code = (Number) iterator.next();
            } while (requestCodeToKey.containsKey(code.intValue()));
            int requestCode = code.intValue();
            // Both maps are written together, so the key and its code can be looked up from either
            // side and stay in step.
            requestCodeToKey.put(requestCode, key);
            keyToRequestCode.put(key, requestCode);
        }
        // A container already stored for this key is reused; otherwise a new one wraps this
        // activity's lifecycle. Either way it is put back into the map below.
        LifecycleContainer container = (LifecycleContainer) containers.get(key);
        if (container == null) {
            container = new LifecycleContainer(lifecycle);
        }
        // The observer is added to the lifecycle, so it receives state changes, and to the
        // container's list, which records what was added for this key.
        ResultLifecycleObserver observer = new ResultLifecycleObserver(registry, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        containers.put(key, container);
        launcher = new ResultLauncher(registry, key, contract);
    }

    /**
     * Editor screen for one blocklist, where blocklistEntry.first is the list id and second its
     * display name. It fills apps in a launched effect and keeps the search query and checked
     * selection in remembered state. A lazy column, given the apps, query and selection, sits
     * below a header with an Apply button. contentBlock is handed to ApplySelectionAction;
     * showScreen passes a callback built on its editing state.
     */
    public final void showBlocklist(BlocklistEntry blocklistEntry, ContentBlock contentBlock, UiComposer composer,
            int changed) {
        composer.startRestartGroup(-662691238);
        // Slot 0 (bits 1 to 3) tracks blocklistEntry and slot 2 (bits 7 to 9) tracks this; slot 1
        // for contentBlock comes only from the caller. Example: entry and this unchanged plus
        // caller bits 0x30 give dirty 0xB2, and 0xB2 & 0x93 is 0x92 (146), so shouldExecute gets
        // false as its second argument.
        int dirty = changed | (composer.changed(blocklistEntry) ? 4 : 2) | (composer.changedInstance(this) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            // Remembered values come back in the order they were stored, so these rememberedValue
            // calls must keep the same order and count on every pass; Composers.empty marks a slot
            // being filled for the first time.
            Object rememberedApps = composer.rememberedValue();
            SharedObject empty = Composers.empty;
            if (rememberedApps == empty) {
                rememberedApps = StateKt.mutableStateOf(CollectionsKt.emptyList());
                composer.updateRememberedValue(rememberedApps);
            }
            MutableValue apps = (MutableValue) rememberedApps;
            Object rememberedSelection = composer.rememberedValue();
            if (rememberedSelection == empty) {
                // The selection starts from the stored picks for this list's id; after that only
                // this state changes, and Store is read again only for initialSelection below.
                rememberedSelection = StateKt.mutableStateOf(Store.picksFor((String) blocklistEntry.first));
                composer.updateRememberedValue(rememberedSelection);
            }
            MutableValue selection = (MutableValue) rememberedSelection;
            Object rememberedQuery = composer.rememberedValue();
            if (rememberedQuery == empty) {
                rememberedQuery = StateKt.mutableStateOf("");
                composer.updateRememberedValue(rememberedQuery);
            }
            MutableValue query = (MutableValue) rememberedQuery;
            // A list that is part of a running locked session can't be edited.
            boolean locked = Store.rules.isActiveAt(Store.nowMillis()) && Store.rules.locked
                    && Store.rules.blocklistIds.contains(blocklistEntry.first);
            // A second read of the same picks, remembered apart from the editable selection so the
            // apply action receives the starting set next to the edited one.
            Object rememberedInitial = composer.rememberedValue();
            if (rememberedInitial == empty) {
                rememberedInitial = Store.picksFor((String) blocklistEntry.first);
                composer.updateRememberedValue(rememberedInitial);
            }
            Set initialSelection = (Set) rememberedInitial;
            Unit unit = Unit.INSTANCE;
            boolean thisChanged = composer.changedInstance(this);
            Object rememberedLoader = composer.rememberedValue();
            // The loader block is rebuilt only if the activity instance changes or on the first
            // pass; launchedEffect is keyed by Unit alone.
            if (thisChanged || rememberedLoader == empty) {
                rememberedLoader = new EffectBlock(this, apps, null, (byte) 9);
                composer.updateRememberedValue(rememberedLoader);
            }
            Layouts.launchedEffect((SuspendBlock) rememberedLoader, composer, unit);
            ModifierRoot modifier = ModifierRoot.INSTANCE;
            FillModifier fillSize = Sizes.fillAll;
            // The root column fills the screen with 20 dp padding; the header row, the search
            // field and the list are its children in that order.
            UiModifier padded = Modifiers.padding(fillSize, 20.0F);
            VerticalArrangement top = Layouts.verticalTop;
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(top, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, padded);
            // Every layout node follows the same steps: start a reusable node, create it while
            // inserting or reuse it otherwise, then set the measure policy, locals, key hash and
            // modifier.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            UiLambda setMeasurePolicy = UiDefaults.setMeasurePolicy;
            NodeUtils.set(setMeasurePolicy, composer, columnPolicy);
            UiLambda setLocals = UiDefaults.setLocals;
            NodeUtils.set(setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            UiLambda setKeyHash = UiDefaults.setKeyHash;
            NodeUtils.set(setKeyHash, composer, keyHashValue);
            // For each outer node updateHash runs after the key hash is set; nested nodes further
            // down use Helpers.applyKeyHash for that step.
            NodeUtils.updateHash(composer);
            UiLambda setModifier = UiDefaults.setModifier;
            NodeUtils.set(setModifier, composer, materialized);
            VerticalAlignment centerVertically = UiDefaults.centerVertically;
            // Header row: the title column gets weight 1 and takes the remaining width, so the
            // Apply button keeps its own width at the end of the row.
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Layouts.horizontalStart, centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues rowLocals = composer.currentLocals();
            UiModifier rowModifier = ComposerModifiers.materialize(composer, modifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(setMeasurePolicy, composer, rowPolicy);
            NodeUtils.set(setLocals, composer, rowLocals);
            Helpers.applyKeyHash(rowKeyHash, composer, setKeyHash, composer);
            NodeUtils.set(setModifier, composer, rowModifier);
            Weight weight = new Weight(1.0F);
            ColumnMeasurePolicy titlePolicy = ColumnLayout.measurePolicy(top, composer, 0);
            int titleKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues titleLocals = composer.currentLocals();
            UiModifier titleModifier = ComposerModifiers.materialize(composer, weight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(setMeasurePolicy, composer, titlePolicy);
            NodeUtils.set(setLocals, composer, titleLocals);
            Helpers.applyKeyHash(titleKeyHash, composer, setKeyHash, composer);
            NodeUtils.set(setModifier, composer, titleModifier);
            // The title carries the list's display name, for a list named Work: Apps for Work.
            Texts.text("Apps for " + blocklistEntry.second, null, -4294967296L, NodeUtils.sp(20), TextWeight.bold, 0L,
                    0L, 0, false, 0, 0, null, composer, 1597824, 0, 262058);
            Texts.text("Blocked whenever a session uses this list.", null, -26848334488535040L, NodeUtils.sp(13), null,
                    0L, 0L, 0, false, 0, 0, null, composer, 24966, 0, 262122);
            // Closes the title column; the header row stays open until the button has been added.
            composer.end(true);
            // The apply action captures locked, initialSelection, the entry, this, contentBlock
            // and the selection state, so it is rebuilt when one of the compared values changes;
            // (dirty & 0xe) == 4 is the entry-changed flag from the dirty bits.
            boolean applyChanged = composer.changed(locked) | composer.changedInstance(initialSelection)
                    | (dirty & 0xe) == 4 | composer.changedInstance(this);
            Object rememberedApply = composer.rememberedValue();
            if (applyChanged || rememberedApply == empty) {
                ApplySelectionAction applyAction = new ApplySelectionAction(locked, initialSelection, blocklistEntry,
                        this, contentBlock, selection);
                composer.updateRememberedValue(applyAction);
                rememberedApply = applyAction;
            }
            ContentBlock onApply = (ContentBlock) rememberedApply;
            // The label content is created once and cached in Singletons, so every composition
            // passes the same instance to the button.
            RoundedShape buttonShape = Shapes.rounded(10.0F);
            ComposableContent applyLabel = Singletons.applyButtonContent;
            if (applyLabel == null) {
                StaticContent labelContent = new StaticContent((byte) 1);
                applyLabel = Singletons.applyButtonContent = new ComposableContent(-605462108, false, labelContent);
            }
            Layouts.button(onApply, null, false, buttonShape, null, null, null, null, applyLabel, composer, 805306368,
                    502);
            // Closes the header row.
            composer.end(true);
            Inputs.spacer(composer, Sizes.height(modifier, 12.0F));
            String queryText = (String) query.getValue();
            FillModifier fillWidth = Sizes.fillWidth;
            Object rememberedOnQuery = composer.rememberedValue();
            if (rememberedOnQuery == empty) {
                // Typing replaces the query state; the list content below is given that same state
                // holder.
                rememberedOnQuery = new StateSetter(query, (byte) 2);
                composer.updateRememberedValue(rememberedOnQuery);
            }
            ValueCallback onQueryChange = (ValueCallback) rememberedOnQuery;
            ComposableContent placeholder = Singletons.searchPlaceholder;
            if (placeholder == null) {
                UiLambda placeholderContent = new UiLambda((byte) 3);
                placeholder = Singletons.searchPlaceholder = new ComposableContent(1868868297, false,
                        placeholderContent);
            }
            Inputs.textField(queryText, onQueryChange, fillWidth, false, null, placeholder, null, null, null, true, 0,
                    0, null, null, composer, 12583344);
            Inputs.spacer(composer, Sizes.height(modifier, 8.0F));
            // Remembered without keys because it holds the apps, query and selection state holders
            // rather than their values, so it does not need rebuilding to see new values.
            Object rememberedList = composer.rememberedValue();
            if (rememberedList == empty) {
                AppListContent listContent = new AppListContent(apps, query, selection, (byte) 7, false);
                composer.updateRememberedValue(listContent);
                rememberedList = listContent;
            }
            LazyLists.column(fillSize, null, null, null, null, null, false, null, null, (ValueCallback) rememberedList,
                    composer, 6);
            // Closes the root column opened at the top of this method.
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        // When a restart scope exists, it is given a block that calls this method again with the
        // same arguments and the original changed bits.
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ContentRestart(this, blocklistEntry, contentBlock, changed, (byte) 5);
        }
    }

    /**
     * Row with a 12 dp status dot, a title such as Blocking · On, a description, and an optional
     * button from action, whose first is the label and second the click block. With a null action
     * only an empty replace group is emitted, so both branches open and close a group.
     */
    public final void showStatusRow(String title, boolean enabled, String description, BlocklistEntry action,
            UiComposer composer, int changed) {
        composer.startRestartGroup(-954222173);
        // title's slot 0 is not compared here; only the caller's bits cover it. enabled,
        // description and action use slots 1 to 3. 0x493 selects bit 0 and each slot's low two
        // bits, and 1170 (0x492) means all three compared arguments reported unchanged.
        int dirty = changed | (composer.changed(enabled) ? 32 : 16) | (composer.changed(description) ? 256 : 128)
                | (composer.changed(action) ? 2048 : 1024);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            VerticalAlignment alignTop = UiDefaults.alignTop;
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Layouts.horizontalStart, alignTop, composer, 48);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            ModifierRoot modifier = ModifierRoot.INSTANCE;
            UiModifier materialized = ComposerModifiers.materialize(composer, modifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            UiLambda setMeasurePolicy = UiDefaults.setMeasurePolicy;
            NodeUtils.set(setMeasurePolicy, composer, rowPolicy);
            UiLambda setLocals = UiDefaults.setLocals;
            NodeUtils.set(setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            UiLambda setKeyHash = UiDefaults.setKeyHash;
            NodeUtils.set(setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            UiLambda setModifier = UiDefaults.setModifier;
            NodeUtils.set(setModifier, composer, materialized);
            // Status dot, colored by whether the item is on.
            Boxes.box(Singletons.background(ComposeExt.clip(Sizes.size(Modifiers.paddingParts(modifier, 0.0F, 3.0F,
                    0.0F, 13), 12.0F), Shapes.rounded(6.0F)),
                    enabled ? -45945648872161280L : -6541638918733824L, Singletons.rectangleShape), composer, 0);
            // 12 dp gap between the dot and the text column.
            Inputs.spacer(composer, Sizes.width(12.0F));
            // Weight 1 lets the text column take the rest of the row beside the dot.
            Weight weight = new Weight(1.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Layouts.verticalTop, composer, 0);
            int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues columnLocals = composer.currentLocals();
            UiModifier columnModifier = ComposerModifiers.materialize(composer, weight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(setMeasurePolicy, composer, columnPolicy);
            NodeUtils.set(setLocals, composer, columnLocals);
            Helpers.applyKeyHash(columnKeyHash, composer, setKeyHash, composer);
            NodeUtils.set(setModifier, composer, columnModifier);
            Texts.text(Helpers.concat(title, " \u00b7 ", enabled ? "On" : "Off"), null, -4294967296L, 0L,
                    TextWeight.medium, 0L, 0L, 0, false, 0, 0, null, composer, 1573248, 0, 262074);
            // dirty >> 6 & 0xe moves description's slot-2 bits down to slot 0 of Texts.text; a
            // changed description (256) arrives there as 4.
            Texts.text(description, null, -26848334488535040L, NodeUtils.sp(13), null, 0L, 0L, 0, false, 0, 0, null,
                    composer, dirty >> 6 & 0xe | 0x6180, 0, 262122);
            // The two branches use neighbouring group keys, so adding or removing the button
            // replaces that group instead of reusing it.
            if (action == null) {
                composer.startReplaceGroup(278065422);
                composer.end(false);
            } else {
                composer.startReplaceGroup(278065423);
                String label = (String) action.first;
                ContentBlock onClick = (ContentBlock) action.second;
                Inputs.spacer(composer, Sizes.height(modifier, 6.0F));
                Layouts.button(onClick, null, false, Shapes.rounded(10.0F), null, null, null, null,
                        Layouts.composableLambda(-1451373928, new LabelContent(label, (byte) 3), composer), composer,
                        805306368, 502);
                composer.end(false);
            }
            // Closes the text column, then the row.
            composer.end(true);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new RowRestart(this, title, enabled, description, action, changed);
        }
    }

    /**
     * Full-screen prompt shown while no account exists: a default-size logo, a headline, an
     * explanation, a 54 dp tall full-width Connect button and a note naming the host the browser
     * will open.
     */
    public final void showConnectPrompt(int changed, UiComposer composer) {
        composer.startRestartGroup(-1049477177);
        int dirty = changed | (composer.changedInstance(this) ? 4 : 2);
        // Only this is tracked, in slot 0; with dirty 2 and bit 0 clear, shouldExecute gets false
        // and the group is skipped.
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            UiModifier padded = Modifiers.padding(Sizes.fillAll, 28.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Layouts.verticalCenter, composer, 6);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, padded);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(UiDefaults.setMeasurePolicy, composer, columnPolicy);
            NodeUtils.set(UiDefaults.setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            NodeUtils.set(UiDefaults.setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            NodeUtils.set(UiDefaults.setModifier, composer, materialized);
            // defaults 1 makes showLogo use its 56 dp default size, and << 3 & 0x70 moves this's
            // slot-0 bits into showLogo's slot 1, so 4 becomes 32.
            showLogo(0.0F, composer, dirty << 3 & 0x70, 1);
            ModifierRoot modifier = ModifierRoot.INSTANCE;
            Inputs.spacer(composer, Sizes.height(modifier, 24.0F));
            Texts.text("Block distractions on this phone", null, -4294967296L, NodeUtils.sp(28), TextWeight.bold, 0L,
                    NodeUtils.sp(34), 0, false, 0, 0, null, composer, 1597830, 48, 260010);
            Inputs.spacer(composer, Sizes.height(modifier, 12.0F));
            Texts.text("Sessions you start on any of your devices will block the apps and websites you choose here too.",
                    null, -26848334488535040L, NodeUtils.sp(16), null, 0L, 0L, 0, false, 0, 0, null, composer, 24966,
                    0, 262122);
            Inputs.spacer(composer, Sizes.height(modifier, 28.0F));
            boolean thisChanged = composer.changedInstance(this);
            Object remembered = composer.rememberedValue();
            if (thisChanged || remembered == Composers.empty) {
                // The connect action is rebuilt only when the activity instance changes.
                remembered = new ActivityAction(this, (byte) 5);
                composer.updateRememberedValue(remembered);
            }
            ContentBlock onConnect = (ContentBlock) remembered;
            UiModifier buttonModifier = Sizes.height(Sizes.fillWidth, 54.0F);
            RoundedShape buttonShape = Shapes.rounded(14.0F);
            ComposableContent connectLabel = Singletons.connectButtonContent;
            if (connectLabel == null) {
                StaticContent labelContent = new StaticContent((byte) 2);
                connectLabel = Singletons.connectButtonContent = new ComposableContent(-1504888531, false,
                        labelContent);
            }
            Layouts.button(onConnect, buttonModifier, false, buttonShape, null, null, null, null, connectLabel,
                    composer, 805306416, 500);
            Inputs.spacer(composer, Sizes.height(modifier, 12.0F));
            // The host is parsed from the fixed service origin on each composition, and that
            // origin string is the same one handlePairingIntent requires for the server parameter.
            Texts.text(Helpers.concat("Opens ", Uri.parse("https://focus.example").getHost(),
                    " in your browser. Sign in if asked, tap Approve, and you\u2019re back here."), null,
                    -26848334488535040L, NodeUtils.sp(13), null, 0L, 0L, 0, false, 0, 0, null, composer, 24960, 0,
                    262122);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ActivityLambda(this, changed, (byte) 2);
        }
    }

    /**
     * Main screen, used by showScreen once an account exists: a header, then either the running
     * session's status or the ready card, then the Protection, Apps to block and Account sections.
     * onEditList is passed to the Apps to block section; showScreen's setter stores the entry it
     * receives in its editing state.
     */
    public final void showContent(BlocklistUiState uiState, ValueCallback onEditList, UiComposer composer,
            int changed) {
        composer.startRestartGroup(117383430);
        int dirty = changed | (composer.changed(uiState) ? 4 : 2) | (composer.changedInstance(this) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            // The clock holder starts at the current time when this group first enters;
            // ClockTicker, launched under the Unit key, is given this holder.
            Object rememberedClock = composer.rememberedValue();
            SharedObject empty = Composers.empty;
            if (rememberedClock == empty) {
                long now = Store.nowMillis();
                rememberedClock = new MutableLong(now);
                composer.updateRememberedValue(rememberedClock);
            }
            MutableLong clock = (MutableLong) rememberedClock;
            Object rememberedTicker = composer.rememberedValue();
            if (rememberedTicker == empty) {
                rememberedTicker = new ClockTicker(clock, null, (byte) 3);
                composer.updateRememberedValue(rememberedTicker);
            }
            Layouts.launchedEffect((SuspendBlock) rememberedTicker, composer, Unit.INSTANCE);
            RuleSet session = uiState.session;
            // active comes from the clock holder rather than a fresh time read, so it changes only
            // when the holder's value or the session changes.
            boolean active = session.isActiveAt(clock.getLongValue());
            // Read so that the screen recomposes whenever the activity resumes.
            this.resumeCount.getLongValue();
            // System-bar insets are applied before the 20 dp padding, so the content keeps clear
            // of the bars that the edge-to-edge setup in onCreate draws under.
            UiModifier padded = Modifiers.padding(ComposerModifiers.windowInsetsPadding(Sizes.fillAll,
                    ComposerModifiers.systemBars(composer)), 20.0F);
            // The column's children are spaced 16 dp apart.
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(new SpacedArrangement(16.0F,
                    new CommonLambda((byte) 0)), composer, 6);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, padded);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            UiLambda setMeasurePolicy = UiDefaults.setMeasurePolicy;
            NodeUtils.set(setMeasurePolicy, composer, columnPolicy);
            UiLambda setLocals = UiDefaults.setLocals;
            NodeUtils.set(setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            UiLambda setKeyHash = UiDefaults.setKeyHash;
            NodeUtils.set(setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            UiLambda setModifier = UiDefaults.setModifier;
            NodeUtils.set(setModifier, composer, materialized);
            VerticalAlignment centerVertically = UiDefaults.centerVertically;
            RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Layouts.horizontalStart, centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues rowLocals = composer.currentLocals();
            UiModifier rowModifier = ComposerModifiers.materialize(composer, ModifierRoot.INSTANCE);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(setMeasurePolicy, composer, rowPolicy);
            NodeUtils.set(setLocals, composer, rowLocals);
            Helpers.applyKeyHash(rowKeyHash, composer, setKeyHash, composer);
            NodeUtils.set(setModifier, composer, rowModifier);
            // Moves this's slot-2 bits (7 to 9) into slot 1 (bits 4 to 6); 256 becomes 32. The
            // same value goes to showLogo and showReadyState, which track the activity in slot 1.
            int thisBits = dirty >> 3 & 0x70;
            // The 6 in slot 0 keeps showLogo from calling composer.changed on the size itself,
            // because it checks (changed & 6) == 0 first; defaults 0 keeps the 28 dp size.
            showLogo(28.0F, composer, thisBits | 6, 0);
            Inputs.spacer(composer, Sizes.width(10.0F));
            Texts.text("Stay Focus", null, -4294967296L, NodeUtils.sp(20), TextWeight.bold, 0L, 0L, 0, false, 0, 0,
                    null, composer, 1597830, 0, 262058);
            composer.end(true);
            // The two branches use different replace-group keys so the status card and the ready
            // card never share slot state; both fall through to the single end(false) below.
            if (active) {
                composer.startReplaceGroup(856629735);
                long now = clock.getLongValue();
                // Only bits 7 to 9 are passed on; session and now are compared inside
                // showSessionStatus.
                showSessionStatus(session, now, composer, dirty & 0x380);
            } else {
                composer.startReplaceGroup(856630655);
                // uiState's slot-0 bits (dirty & 0xe) and the moved activity bits fill
                // showReadyState's slots 0 and 1.
                showReadyState(uiState, composer, dirty & 0xe | thisBits);
            }
            composer.end(false);
            // Each section's body is wrapped as composable content with its own fixed key before
            // being handed to showSection.
            ComposableContent protection = Layouts.composableLambda(-445406569, new ActivityLambda(this, (byte) 4),
                    composer);
            // 0x36 sets bits 1, 2, 4 and 5, declaring the title and content slots as known by the
            // caller. showSection tests (changed & 0x13) != 18, and 0x36 & 0x13 is 0x12 (18), so
            // it gets false there unless bit 0 is set. The bits from dirty & 0x380 ride along
            // outside that test.
            int sectionBits = dirty & 0x380 | 0x36;
            showSection("Protection", protection, composer, sectionBits);
            showSection("Apps to block", Layouts.composableLambda(1784529216, new ListLambda(uiState, onEditList,
                    (byte) 0), composer), composer, sectionBits);
            // The account section also receives active and the session, so its content can differ
            // while a session is running.
            showSection("Account", Layouts.composableLambda(1478894687, new AccountSection(uiState, active, session,
                    this), composer), composer, sectionBits);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ContentRestart(this, uiState, onEditList, changed, (byte) 4);
        }
    }

    /**
     * Rounded square of the given size with a tinted background at 0.18 alpha and a centered inner
     * square 0.36 times that size. Bit 1 of defaults means no size was passed and 56 dp is used;
     * the connect prompt thus gets a 20.16 dp inner square, the 28 dp header logo a 10.08 dp one.
     */
    public final void showLogo(float size, UiComposer composer, int changed, int defaults) {
        composer.startRestartGroup(-1909345055);
        int useDefaultSize = defaults & 1;
        int dirty;
        // With the default in use, slot 0 is marked with | 6 so size is not compared; otherwise it
        // is compared only when the caller left bits 1 and 2 clear.
        if (useDefaultSize != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (composer.changed(size) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Only bits 0 and 1 are tested: with slot 0 reading 2 and bit 0 clear, shouldExecute gets
        // false. The slot-1 bits do not enter this test.
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            // The default is applied only inside the body, and the restart scope below records the
            // reassigned size together with defaults, so a restart applies the default again.
            if (useDefaultSize != 0) {
                size = 56.0F;
            }
            ModifierRoot modifier = ModifierRoot.INSTANCE;
            // size also serves as the corner value of the rounded shape, for the outer box and for
            // the inner one.
            UiModifier clipped = ComposeExt.clip(Sizes.size(modifier, size), Shapes.rounded(size));
            long tint = Colors.withAlpha(-45945648872161280L, 0.18F);
            ShapeType rectangle = Singletons.rectangleShape;
            UiModifier tinted = Singletons.background(clipped, tint, rectangle);
            BoxMeasurePolicy boxPolicy = Boxes.measurePolicy(UiDefaults.center, false);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, tinted);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(UiDefaults.setMeasurePolicy, composer, boxPolicy);
            NodeUtils.set(UiDefaults.setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            NodeUtils.set(UiDefaults.setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            NodeUtils.set(UiDefaults.setModifier, composer, materialized);
            // The inner box is clipped with the same rounded shape as the outer one, centered by
            // the box measure policy.
            Boxes.box(Singletons.background(ComposeExt.clip(Sizes.size(modifier, 0.36F * size + 0.0F),
                    Shapes.rounded(size)), -36071939965452288L, rectangle), composer, 0);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new LogoRestart(this, size, changed, defaults);
        }
    }

    /**
     * Card shown while no session is active. It picks the list that sessions start with and offers
     * a start button for each of three durations; when no list can be picked it asks for a
     * blocklist instead.
     */
    public final void showReadyState(BlocklistUiState uiState, UiComposer composer, int changed) {
        composer.startRestartGroup(748048447);
        int dirty = changed | (composer.changed(uiState) ? 4 : 2) | (composer.changedInstance(this) ? 32 : 16);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // The default list, or the only list if there is just one.
            Iterator iterator = uiState.blocklists.iterator();
            Object candidate;
            // Linear search for the first entry whose id (first) equals defaultListId; running out
            // of entries leaves candidate null. Example: lists [a, b] with default id b picks b.
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
            } while (!Intrinsics.areEqual(((BlocklistEntry) candidate).first, uiState.defaultListId));
            BlocklistEntry blocklist = (BlocklistEntry) candidate;
            // Fallback when nothing matched: a single list is used whatever its id, while two or
            // more unmatched lists leave blocklist null. Example: lists [a] pick a; lists [a, b]
            // give null.
            if (blocklist == null) {
                List blocklists = uiState.blocklists;
                blocklist = (BlocklistEntry) (blocklists.size() == 1 ? blocklists.get(0) : null);
            }
            UiModifier card = Modifiers.padding(Singletons.background(ComposeExt.clip(Sizes.fillWidth,
                    Shapes.rounded(20.0F)), -45945648872161280L, Singletons.rectangleShape), 22.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Layouts.verticalTop, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, card);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            UiLambda setMeasurePolicy = UiDefaults.setMeasurePolicy;
            NodeUtils.set(setMeasurePolicy, composer, columnPolicy);
            UiLambda setLocals = UiDefaults.setLocals;
            NodeUtils.set(setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            UiLambda setKeyHash = UiDefaults.setKeyHash;
            NodeUtils.set(setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            UiLambda setModifier = UiDefaults.setModifier;
            NodeUtils.set(setModifier, composer, materialized);
            // Outer replace group of the card body; each branch below closes it on its own path,
            // which is why the null branch ends two groups and the other branch ends it after the
            // row.
            composer.startReplaceGroup(-1667980807);
            Texts.text("Ready when you are.", null, -68938197945548800L, NodeUtils.sp(24), TextWeight.bold, 0L, 0L, 0,
                    false, 0, 0, null, composer, 1597830, 0, 262058);
            if (blocklist == null) {
                composer.startReplaceGroup(-1667899185);
                Texts.text("Make a blocklist in the dashboard to start.", null, -68938197945548800L, 0L, null, 0L, 0L,
                        0, false, 0, 0, null, composer, 390, 0, 262138);
                composer.end(false);
                composer.end(false);
            } else {
                // An empty group marks this branch; its content follows outside that group but
                // still inside the outer one.
                composer.startReplaceGroup(-1667778099);
                composer.end(false);
                // With a list named Work this reads: One tap starts a session on every device with
                // Work.
                Texts.text("One tap starts a session on every device with " + blocklist.second + ".", null,
                        -68938197945548800L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 384, 0, 262138);
                ModifierRoot modifier = ModifierRoot.INSTANCE;
                Inputs.spacer(composer, Sizes.height(modifier, 14.0F));
                // The duration buttons sit in a row spaced 8 dp apart.
                RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(new SpacedArrangement(8.0F,
                        new CommonLambda((byte) 0)), UiDefaults.alignTop, composer, 6);
                int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
                LocalValues rowLocals = composer.currentLocals();
                UiModifier rowModifier = ComposerModifiers.materialize(composer, modifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode();
                } else {
                    composer.useNode();
                }
                NodeUtils.set(setMeasurePolicy, composer, rowPolicy);
                NodeUtils.set(setLocals, composer, rowLocals);
                Helpers.applyKeyHash(rowKeyHash, composer, setKeyHash, composer);
                NodeUtils.set(setModifier, composer, rowModifier);
                composer.startReplaceGroup(-1586914486);
                // One button per session length in minutes.
                for (Number minutes : (List<Number>) Singletons.listOf(new Integer[]{25, 50, 90})) {
                    // Each pass builds its own colors and remembered start action; remembered
                    // slots are used in loop order, so the duration list's length and order must
                    // stay the same across compositions.
                    int duration = minutes.intValue();
                    ColorsKey colorsKey = ButtonColorDefaults.key;
                    ColorSpaceRef colorSpace = ColorSpaces.standard;
                    // Both disabled colors start as color(0, 0, 0, 0); where that value equals 16,
                    // the matching disabled color of the theme's default button colors is taken
                    // instead.
                    long disabledContainer = Modifiers.color(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
                    long disabledContent = Modifiers.color(0.0F, 0.0F, 0.0F, 0.0F, colorSpace);
                    ButtonColorSet defaultColors = ButtonColorDefaults.defaultColors(
                            ((ThemeInfo) composer.consume(ThemeLocals.theme)).colors);
                    if (disabledContainer == 16L) {
                        disabledContainer = defaultColors.disabledContainer;
                    }
                    if (disabledContent == 16L) {
                        disabledContent = defaultColors.disabledContent;
                    }
                    // The container and content colors are fixed values; only the disabled pair
                    // can come from the theme.
                    ButtonColorSet buttonColors = new ButtonColorSet(-4294967296L, -65467834305609728L,
                            disabledContainer, disabledContent);
                    RoundedShape buttonShape = Shapes.rounded(12.0F);
                    // The start action is rebuilt when the picked list, the duration or the
                    // activity changes; the 50 button gets StartSessionAction(blocklist, 50,
                    // this).
                    boolean argsChanged = composer.changed(blocklist) | composer.changed(duration)
                            | composer.changedInstance(this);
                    Object remembered = composer.rememberedValue();
                    if (argsChanged || remembered == Composers.empty) {
                        remembered = new StartSessionAction(blocklist, duration, this);
                        composer.updateRememberedValue(remembered);
                    }
                    // Each button's label is built from its duration through DurationLabel.
                    Layouts.button((ContentBlock) remembered, null, false, buttonShape, buttonColors, null, null, null,
                            Layouts.composableLambda(2045966827, new DurationLabel(duration), composer), composer,
                            805306368, 486);
                }
                // Closes the loop's group, then the row node, then the outer replace group opened
                // before the headline.
                composer.end(false);
                composer.end(true);
                composer.end(false);
            }
            // Closes the card column opened at the top of the body.
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ListLambda(this, uiState, changed);
        }
    }

    /**
     * Root composable installed by onCreate. It turns Store.state into composition state bound to
     * the lifecycle, keeps which list is being edited, shows the error banner while errorMessage
     * is set, and then picks one of three screens.
     */
    public final void showScreen(int changed, UiComposer composer) {
        composer.startRestartGroup(-728062385);
        int dirty = changed | (composer.changedInstance(this) ? 4 : 2);
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            // Collects the app state while the lifecycle is at least started.
            Object[] keys = new Object[4];
            MutableStateFlow uiStateStream = Store.state;
            keys[0] = uiStateStream;
            // The lifecycle comes from the owner in the composition locals; when onCreate creates
            // a new host, it tags the decor view with this activity as lifecycle owner where none
            // is found.
            LifecycleHolder owner = (LifecycleHolder) composer.consume(LifecycleLocals.owner);
            // The flow's current value seeds the state, so the first frame already has data before
            // any collection runs.
            Object initialValue = uiStateStream.getValue();
            ActivityLifecycle lifecycle = owner.lifecycle();
            keys[1] = lifecycle;
            keys[2] = LifecycleState.STARTED;
            NoContext context = (NoContext) (keys[3] = NoContext.INSTANCE);
            // The collector block is rebuilt when the lifecycle, the context or the state flow
            // instance changes.
            boolean collectorChanged = composer.changedInstance(lifecycle) | composer.changed(3)
                    | composer.changedInstance(context) | composer.changedInstance(uiStateStream);
            Object rememberedCollector = composer.rememberedValue();
            SharedObject empty = Composers.empty;
            if (collectorChanged || rememberedCollector == empty) {
                rememberedCollector = new EffectBlock(lifecycle, uiStateStream, null, (byte) 6);
                composer.updateRememberedValue(rememberedCollector);
            }
            SuspendBlock collector = (SuspendBlock) rememberedCollector;
            // Remembered once and handed to the producer effect; the routing below reads from this
            // state.
            Object rememberedState = composer.rememberedValue();
            if (rememberedState == empty) {
                rememberedState = StateKt.mutableStateOf(initialValue);
                composer.updateRememberedValue(rememberedState);
            }
            ValueState state = (MutableValue) rememberedState;
            // The effect entry is replaced when the number of keys or any of the four keys (flow,
            // lifecycle, minimum state, context) changes; otherwise the stored launcher stays.
            Object[] effectKeys = Arrays.copyOf(keys, 4);
            boolean producerChanged = composer.changedInstance(collector);
            Object rememberedProducer = composer.rememberedValue();
            if (producerChanged || rememberedProducer == empty) {
                rememberedProducer = new EffectBlock(collector, state, null, (byte) 16);
                composer.updateRememberedValue(rememberedProducer);
            }
            SuspendBlock producer = (SuspendBlock) rememberedProducer;
            EffectContext effectContext = composer.applyCoroutineContext;
            Object[] keyCopy = Arrays.copyOf(effectKeys, effectKeys.length);
            boolean keysChanged = composer.changed(keyCopy.length);
            for (Object key : keyCopy) {
                keysChanged |= composer.changed(key);
            }
            Object rememberedEffect = composer.rememberedValue();
            if (keysChanged || rememberedEffect == empty) {
                composer.updateRememberedValue(new EffectLauncher(effectContext, producer));
            }
            // Holds the entry being edited; null shows the main content instead of the editor.
            Object rememberedEditing = composer.rememberedValue();
            if (rememberedEditing == empty) {
                rememberedEditing = StateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedEditing);
            }
            MutableValue editing = (MutableValue) rememberedEditing;
            FillModifier fillSize = Sizes.fillAll;
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Layouts.verticalTop, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, fillSize);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(UiDefaults.setMeasurePolicy, composer, columnPolicy);
            NodeUtils.set(UiDefaults.setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            NodeUtils.set(UiDefaults.setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            NodeUtils.set(UiDefaults.setModifier, composer, materialized);
            // The banner is emitted before the routed screen, so it sits above whichever screen
            // follows.
            String message = (String) errorMessage.getValue();
            if (message == null) {
                composer.startReplaceGroup(1024937043);
                composer.end(false);
            } else {
                composer.startReplaceGroup(1024937044);
                UiModifier banner = Singletons.background(Sizes.fillWidth, -57657225824436224L,
                        Singletons.rectangleShape);
                // The dismiss action is rebuilt only when the activity instance changes.
                boolean thisChanged = composer.changedInstance(this);
                Object rememberedDismiss = composer.rememberedValue();
                if (thisChanged || rememberedDismiss == empty) {
                    rememberedDismiss = new ActivityAction(this, (byte) 9);
                    composer.updateRememberedValue(rememberedDismiss);
                }
                // The full-width banner is made clickable before the 14 dp padding is added, so
                // the padding lies inside the clickable area.
                Texts.text(message, Modifiers.padding(ComposerModifiers.clickable(banner, false, null,
                        (ContentBlock) rememberedDismiss, 15), 14.0F), -6541638918733824L, 0L, null, 0L, 0L, 0, false,
                        0, 0, null, composer, 384, 0, 262136);
                composer.end(false);
            }
            // Routing order: with no account the connect prompt always wins, even if editing holds
            // an entry; only with an account does a non-null editing value open the editor.
            if (((BlocklistUiState) state.getValue()).account == null) {
                composer.startReplaceGroup(864354152);
                showConnectPrompt(dirty & 0xe, composer);
                composer.end(false);
            } else if ((BlocklistEntry) editing.getValue() != null) {
                composer.startReplaceGroup(864355808);
                BlocklistEntry blocklist = (BlocklistEntry) editing.getValue();
                Object rememberedClose = composer.rememberedValue();
                if (rememberedClose == empty) {
                    // The callback given to the editor is built once on the editing state.
                    rememberedClose = new StateCallback(editing, (byte) 5);
                    composer.updateRememberedValue(rememberedClose);
                }
                // dirty << 6 & 0x380 moves this's slot-0 bits into showBlocklist's slot 2, and
                // 0x30 fills slot 1 for the callback; dirty 4 gives 0x130.
                showBlocklist(blocklist, (ContentBlock) rememberedClose, composer, dirty << 6 & 0x380 | 0x30);
                composer.end(false);
            } else {
                composer.startReplaceGroup(864357850);
                BlocklistUiState uiState = (BlocklistUiState) state.getValue();
                Object rememberedOpen = composer.rememberedValue();
                if (rememberedOpen == empty) {
                    // Setter remembered once on the editing state; the main content receives it as
                    // onEditList.
                    rememberedOpen = new StateSetter(editing, (byte) 3);
                    composer.updateRememberedValue(rememberedOpen);
                }
                ValueCallback onEditList = (ValueCallback) rememberedOpen;
                // The same bit move as for the editor passes the activity flag into showContent's
                // slot 2.
                showContent(uiState, onEditList, composer, 0x30 | dirty << 6 & 0x380);
                composer.end(false);
            }
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ActivityLambda(this, changed, (byte) 3);
        }
    }

    /**
     * Card with a bold title over caller-supplied content, spaced 10 dp. It makes no change checks
     * of its own, so whether the body runs depends only on the bits the caller passes, such as
     * showContent's 0x36.
     */
    public final void showSection(String title, ComposableContent content, UiComposer composer, int changed) {
        composer.startRestartGroup(708861382);
        if (composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
            UiModifier card = Modifiers.padding(Singletons.background(ComposeExt.clip(Sizes.fillWidth,
                    Shapes.rounded(20.0F)), -64424659763855360L, Singletons.rectangleShape), 18.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(new SpacedArrangement(10.0F,
                    new CommonLambda((byte) 0)), composer, 6);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, card);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(UiDefaults.setMeasurePolicy, composer, columnPolicy);
            NodeUtils.set(UiDefaults.setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            NodeUtils.set(UiDefaults.setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            NodeUtils.set(UiDefaults.setModifier, composer, materialized);
            Texts.text(title, null, -4294967296L, NodeUtils.sp(17), TextWeight.bold, 0L, 0L, 0, false, 0, 0, null,
                    composer, 1597830, 0, 262058);
            // The content renders inside the card's column, under the title.
            content.render(composer, 6);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ContentRestart(this, title, content, changed, (byte) 6);
        }
    }

    /**
     * Status card for a running session: a headline depending on locked, either a countdown or an
     * open-ended note, and an end button only for unlocked sessions with at least one session id.
     */
    public final void showSessionStatus(RuleSet session, long now, UiComposer composer, int changed) {
        composer.startRestartGroup(2067749286);
        int dirty = changed | (composer.changed(session) ? 4 : 2) | (composer.changed(now) ? 32 : 16);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            UiModifier card = Modifiers.padding(Singletons.background(ComposeExt.clip(Sizes.fillWidth,
                    Shapes.rounded(20.0F)), -64424659763855360L, Singletons.rectangleShape), 22.0F);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(Layouts.verticalTop, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier materialized = ComposerModifiers.materialize(composer, card);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            NodeUtils.set(UiDefaults.setMeasurePolicy, composer, columnPolicy);
            NodeUtils.set(UiDefaults.setLocals, composer, locals);
            Integer keyHashValue = keyHash;
            NodeUtils.set(UiDefaults.setKeyHash, composer, keyHashValue);
            NodeUtils.updateHash(composer);
            NodeUtils.set(UiDefaults.setModifier, composer, materialized);
            boolean locked = session.locked;
            String headline = locked ? "Locked in. Nothing to decide." : "You\u2019re in focus.";
            long headlineSize = NodeUtils.sp(22);
            TextWeight bold = TextWeight.bold;
            Texts.text(headline, null, -4294967296L, headlineSize, bold, 0L, 0L, 0, false, 0, 0, null, composer,
                    1597824, 0, 262058);
            // A null endsAt means the session has no end time, so the else branch shows a note
            // instead of a countdown.
            Long endsAt = session.endsAt;
            if (endsAt != null) {
                composer.startReplaceGroup(561655437);
                // Whole seconds left, truncated toward zero and clamped at 0; endsAt 1500 ms in
                // the past gives -1, which is shown as 0:00.
                long remainingSeconds = (endsAt - now) / 1000L;
                if (remainingSeconds < 0L) {
                    remainingSeconds = 0L;
                }
                // Hours appear only from 3600 s up: 5025 s shows 1:23:45, while 754 s shows 12:34
                // with unpadded minutes.
                Texts.text(remainingSeconds >= 3600L
                        ? String.format("%d:%02d:%02d",
                        Arrays.copyOf(new Object[]{Long.valueOf(remainingSeconds / 3600L),
                        Long.valueOf(remainingSeconds % 3600L / 60L), Long.valueOf(remainingSeconds % 60L)}, 3))
                        : String.format("%d:%02d",
                        Arrays.copyOf(new Object[]{Long.valueOf(remainingSeconds / 60L),
                        Long.valueOf(remainingSeconds % 60L)}, 2)), null,
                        -36071939965452288L, NodeUtils.sp(54), bold, 0L, 0L, 0, false, 0, 0, null, composer, 1597824,
                        0, 262058);
                Texts.text(locked ? "Locked: it can\u2019t be ended early." : "left in this session", null,
                        -26848334488535040L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 384, 0, 262138);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-258963830);
                Texts.text("Runs until you stop it.", null, -26848334488535040L, 0L, null, 0L, 0L, 0, false, 0, 0,
                        null, composer, 390, 0, 262138);
                composer.end(false);
            }
            // The end button needs both an unlocked session and a non-empty sessionIds; a locked
            // session only gets the note that it can't be ended early.
            if (!locked && !session.sessionIds.isEmpty()) {
                composer.startReplaceGroup(562177043);
                Inputs.spacer(composer, Sizes.height(ModifierRoot.INSTANCE, 14.0F));
                // Reuses the session-changed flag from dirty rather than asking the composer
                // again.
                boolean sessionChanged = (dirty & 0xe) == 4;
                Object remembered = composer.rememberedValue();
                if (sessionChanged || remembered == Composers.empty) {
                    remembered = new SessionAction(session, (byte) 20);
                    composer.updateRememberedValue(remembered);
                }
                ContentBlock onEnd = (ContentBlock) remembered;
                // The end button's label is created once and cached in Singletons.
                ComposableContent endLabel = Singletons.endButtonContent;
                if (endLabel == null) {
                    StaticContent labelContent = new StaticContent((byte) 3);
                    endLabel = Singletons.endButtonContent = new ComposableContent(647469152, false, labelContent);
                }
                Layouts.textButton(onEnd, null, false, null, null, null, null, endLabel, composer, 805306368);
                composer.end(false);
            } else {
                composer.startReplaceGroup(562564326);
                composer.end(false);
            }
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new StatusRestart(this, session, now, changed, (byte) 2);
        }
    }

    /**
     * Checks a pairing deep link and, if it matches the pending connect request, starts pairing in
     * App.appScope. A null intent, missing data, or another scheme or host is ignored without a
     * message; a matching link that fails the checks shows an error.
     */
    public final void handlePairingIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        // Scheme and host must both match exactly; a null scheme or host compares unequal and the
        // link is ignored.
        if (data == null || !Intrinsics.areEqual(data.getScheme(), "stayfocus") || !Intrinsics.areEqual(data.getHost(), "pair")) {
            return;
        }
        SharedPreferences sharedPreferences = Store.prefs;
        // prefs has to be set up before any intent is handled; otherwise this throws for the
        // uninitialized property.
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // The pairing link is only accepted for a connect request made in the last ten minutes.
        String connectState = sharedPreferences.getString("connectState", null);
        if (connectState != null) {
            long now = System.currentTimeMillis();
            SharedPreferences prefs = Store.prefs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            // Age is measured from connectAt; a missing connectAt reads as 0 and so counts as
            // expired. Example: a state stored 599999 ms ago is kept, one stored 600000 ms ago is
            // dropped.
            if (now - prefs.getLong("connectAt", 0L) >= 600000L) {
                connectState = null;
            }
        }
        String code = data.getQueryParameter("code");
        String server = data.getQueryParameter("server");
        // Trailing slashes are stripped, so a server value with or without a final slash compares
        // equal to the expected origin; a missing server stays null and fails the check.
        String serverOrigin = server != null ? StringsKt.trimEnd(server, '/') : null;
        // Every check must pass: a live stored state equal to the link's state, a non-blank code,
        // and the expected server origin. A link with no state parameter never matches, since
        // connectState is non-null here.
        if (connectState != null && Intrinsics.areEqual(data.getQueryParameter("state"), connectState) && code != null
                && !StringsKt.isBlank(code) && Intrinsics.areEqual(serverOrigin, "https://focus.example")) {
            SharedPreferences prefs = Store.prefs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            // The stored state is removed before pairing starts, so the same link cannot pass the
            // check a second time.
            prefs.edit().remove("connectState").apply();
            // The task gets the cleaned origin, the code and this activity, and is launched in
            // App.appScope.
            Launcher.launch(App.appScope, null, new PairTask(serverOrigin, code, this, null), 3);
            return;
        }
        // A missing or expired state, a state mismatch, a blank or missing code, or another server
        // all end here with a message in the error banner.
        showError("That link was not for this phone, or it expired. Tap Connect again.");
    }

    /**
     * Sets up edge-to-edge drawing, checks a pairing link on a fresh launch, then installs
     * showScreen as the content, reusing a host already in the content frame when there is one.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge setup with transparent status bar and translucent navigation bar styles.
        StyleLambda statusBarDetector = new StyleLambda((byte) 24);
        BarStyle statusBarStyle = new BarStyle(0, 0, statusBarDetector);
        StyleLambda navigationBarDetector = new StyleLambda((byte) 24);
        BarStyle navigationBarStyle = new BarStyle(-419430401, -2145707237, navigationBarDetector);
        View decorView = getWindow().getDecorView();
        // The helper is picked once per process by SDK level and cached in StateKt.edgeToEdgeImpl;
        // SDK 31 gets WindowHelper30, SDK 28 the base WindowHelper.
        WindowHelper windowHelper = StateKt.edgeToEdgeImpl;
        if (windowHelper == null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 35) {
                windowHelper = new WindowHelper35();
            } else if (sdkInt >= 30) {
                windowHelper = new WindowHelper30();
            } else if (sdkInt >= 29) {
                windowHelper = new WindowHelper29();
            } else {
                windowHelper = new WindowHelper();
            }
            StateKt.edgeToEdgeImpl = windowHelper;
        }
        EdgeToEdgeApplier applier = new EdgeToEdgeApplier(windowHelper, statusBarStyle, navigationBarStyle, this,
                decorView);
        ViewGroup group = (ViewGroup) decorView;
        // Scans the decor view's children for one whose tag is a ViewTreeMarker; a match stops the
        // scan without adding anything, and when the scan ends with no match a helper view holding
        // the applier is appended.
        int index = 0;
        while (true) {
            if (index >= group.getChildCount()) {
                Context context = group.getContext();
                View view = new EdgeToEdgeView(applier, context);
                view.setTag(windowHelper);
                // 8 is View.GONE; together with setWillNotDraw the helper view takes no space and
                // draws nothing.
                view.setVisibility(8);
                view.setWillNotDraw(true);
                group.addView(view);
                break;
            }
            int nextIndex = index + 1;
            View childAt = group.getChildAt(index);
            if (childAt == null) {
                throw new IndexOutOfBoundsException();
            }
            if (childAt.getTag() instanceof ViewTreeMarker) {
                break;
            }
            index = nextIndex;
        }
        // The applier runs once now, then the helper applies its settings to the window.
        applier.run();
        Window window = getWindow();
        windowHelper.applyTo(window);
        // The launch intent is checked before content is set, so a rejected link's message is
        // already in errorMessage for the first frame. A recreated activity has handled its link
        // already.
        if (savedInstanceState == null) {
            handlePairingIntent(getIntent());
        }
        ActivityLambda screen = new ActivityLambda(this, (byte) 1);
        ComposableContent content = new ComposableContent(1694503457, true, screen);
        ViewGroup.LayoutParams defaultParams = ContentDefaults.layoutParams;
        // Only the content frame's first child is checked; a ComposeHost there receives the new
        // content and no second host is added.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeHost existingHost;
        if (existing instanceof ComposeHost) {
            existingHost = (ComposeHost) existing;
        } else {
            existingHost = null;
        }
        if (existingHost != null) {
            existingHost.setParentCompositionContext(null);
            existingHost.setContent(content);
            return;
        }
        ComposeHost host = new ComposeHost(this);
        host.setParentCompositionContext(null);
        host.setContent(content);
        View rootView = getWindow().getDecorView();
        // Before setContentView attaches the host, the decor view is tagged with this activity as
        // lifecycle, view model store and saved state owner, each only where none is found, so the
        // composition can look them up from the view tree.
        if (NodeUtils.findLifecycleOwner(rootView) == null) {
            rootView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewModelTree.find(rootView) == null) {
            rootView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateTree.find(rootView) == null) {
            rootView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(host, ContentDefaults.layoutParams);
    }

    /**
     * Links delivered to an already running activity go through the same checks as the launch
     * intent in onCreate.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePairingIntent(intent);
    }

    /**
     * Each resume bumps resumeCount, which showContent reads, and launches StatusSync on the IO
     * dispatcher in App.appScope.
     */
    @Override
    public final void onResume() {
        super.onResume();
        MutableLong mutableLong = resumeCount;
        mutableLong.setLongValue(mutableLong.getLongValue() + 1L);
        CoroutineScope appScope = App.appScope;
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        Launcher.launch(appScope, Dispatchers.getIO(), new StatusSync(2, null, (byte) 2), 2);
    }

    /**
     * Replaces any current message rather than queueing it, so the latest call wins.
     */
    public final void showError(String message) {
        errorMessage.setValue(message);
    }
}
