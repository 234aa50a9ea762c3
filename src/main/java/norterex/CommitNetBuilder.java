/*
 * Keeps a commit graph for one repository and refreshes it on request, then derives ahead/behind
 * and branch information from it. updateNetWith is the central path. It gathers node ids from
 * refs, marked ids and subtree roots and loads them through buildNet under the view's lock. When
 * the head, the commit count or the root set changed, it resets the builder's state. It then
 * updates the prefix source and runs the reachability, divergence, head, flow and prefix walks
 * inside one query, and finally hands the result to the updater. Fields persist between updates so
 * ref states and walks can be reused; reset clears them. execute dereferences net, which only
 * updateNetWith assigns, so call it only after isReady returns true.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.IntProperty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit-Net builder: manages Commit-Nets for a given repository and updates them on request.
 */
public class CommitNetBuilder {
  private static final Log LOG = LogFactory.getLog("norterex.commitnet");
  private static final Log STATISTICS_LOG = LogFactory.getLog("norterex.statistics.commitnet");
  /**
   * Read by isVerbose; updateNetWith also passes it to splitRefs as the mirrors flag.
   */
  private static final BooleanProperty DEBUG_PROP = new DebugPropDesc();
  /**
   * Upper bound on how many first-parent steps the reachability fallback in buildHeadSummary
   * takes.
   */
  public static final IntProperty WALK_LIMIT_PROP = new WalkLimitPropDesc();

  /**
   * Receives the accumulated nodes and the finished builder at the end of every successful
   * updateNetWith.
   */
  @NotNull
  private final NetUpdater updater;
  /**
   * Only when true does buildHeadSummary fall back to the reachability-based approximation.
   */
  private final boolean persistent;
  /**
   * Ids accumulated across updates. reset clears them, and after a rebuild only the current
   * update's ids are added back.
   */
  private final Set<ObjectId> netNodes = new HashSet<>();
  /**
   * Resolved state for each current local branch, pruned to the live branches on every update.
   * Equal states are kept as the same object, so earlier snapshots stay attached.
   */
  final Map<Ref, RefState> refCache = new HashMap<>();
  /**
   * Cumulative counters. updateNetWith copies them beforehand and logs the difference.
   */
  final NetStats netStats = new NetStats();

  NetView net;
  ReachabilityWalk reachability;
  DivergenceWalk divergence;
  HeadWalk headWalk;
  HeadWalk flowBranchWalk;
  HeadWalk flowMainWalk;
  RefStore refStore = RefStore.empty();
  RootSet rootSet;
  /**
   * Commit ref of the previous update, compared by identity to detect a new head.
   */
  private Object lastHead;
  /**
   * Null until the first update completes, which suppresses any rebuild on that first update.
   */
  private BigInteger lastCommitCount;
  PrefixCache prefixCache;
  /**
   * Set to true in the constructor; when it is false, head and commit-count changes alone cause no
   * rebuild.
   */
  private boolean incremental;

  /**
   * Starts as an immutable empty set; updateNetWith copies it into a HashSet before adding to it.
   */
  Set<ObjectId> subtreeRoots = Collections.emptySet();
  Map<NetKey, SubtreeInfo> subtreeInfo = new HashMap<>();
  /**
   * These results of the last update keep empty defaults until the first update, and reset leaves
   * them unchanged.
   */
  HeadInfo headInfo = new HeadInfo(null, null, null, null, null);
  FlowInfo flowInfo = new FlowInfo(null, null, null);
  HeadSummary headSummary = HeadSummary.EMPTY;

  public static boolean isVerbose() {
    return DEBUG_PROP.get();
  }

  /**
   * The progress text is set only when the view's commit ref still needs initialization. The flag
   * argument is passed unchanged to updateNodes, and the result carries the commit count that is
   * used for rebuild detection.
   */
  public static NetResult buildNet(@NotNull NetView net, @NotNull Collection<ObjectId> netNodes, @NotNull RepositoryContext ctx, @NotNull BooleanFlag interrupt, @NotNull NetCancelHandler handler, @NotNull ProgressListener progress) throws CommitNetException {
    if (net.getCommitRef().needsInitialization()) {
      {
        // Only relevant if LogCache has to be initialized
        progress.setText(Messages.get("Initializing Log-Cache"));
      }
    }

    return net.updateNodes(netNodes, ctx, interrupt, handler);
  }

  /**
   * Same as the two-argument constructor with persistent set to true.
   */
  public CommitNetBuilder(@NotNull NetUpdater updater) {
    this(updater, true);
  }

  public CommitNetBuilder(@NotNull NetUpdater updater, boolean persistent) {
    this.incremental = true;
    this.updater = updater;
    this.persistent = persistent;
    // The walks must exist before reset runs, because reset passes each current instance to its
    // renew method.
    reachability = ReachabilityWalk.create();
    divergence = DivergenceWalk.create();
    headWalk = HeadWalk.create();
    flowBranchWalk = HeadWalk.create();
    flowMainWalk = HeadWalk.create();
    prefixCache = PrefixCache.create();
    reset();
  }

  public synchronized boolean isReady() {
    return net != null;
  }

  /**
   * The task runs inside a query on the current view. A Holder carries its return value out of the
   * lambda.
   */
  public synchronized Object execute(@NotNull NetTask task) throws CommitNetException {
    ThreadCheck.verify();

    Holder result = new Holder();
    net.query(context -> result.set(task.run(new NetTaskContext(this, context, net, rootSet))));
    return result.get();
  }

  public synchronized NetView newNetView(@NotNull CommitRef localHead, @NotNull RootSet rootSet) {
    // Reusing the stored instance when the sets are equal keeps the invariant checked in
    // updateNetWith: equal root sets must be the very same object, so an identity comparison can
    // detect a change.
    if (this.rootSet.equals(rootSet)) {
      rootSet = this.rootSet;
    }

    return new NetView(localHead, rootSet);
  }

  /**
   * Convenience overload that passes a fresh BooleanFlag as allLocal.
   */
  public synchronized void updateNetWith(@NotNull RefStore refStore, @NotNull Set<ObjectId> markedIds, boolean withRemote, @NotNull NetView view, @NotNull RepositoryContext ctx, @NotNull PrefixSource prefixSource, @NotNull NetCancelHandler handler, @NotNull ProgressListener progress) throws CommitNetException {
    updateNetWith(refStore, markedIds, withRemote, view, ctx, prefixSource, new BooleanFlag(), handler, progress);
  }

  public synchronized void updateNetWith(@NotNull RefStore refStore, @NotNull Set<ObjectId> markedIds, boolean withRemote, @NotNull NetView view, @NotNull RepositoryContext ctx, @NotNull PrefixSource prefixSource, BooleanFlag allLocal, @NotNull NetCancelHandler handler, @NotNull ProgressListener progress) throws CommitNetException {
    ThreadCheck.verify();
    // Marked ids become graph nodes directly, so a null entry is rejected up front.
    Check.isTrue(!markedIds.contains(null));

    Timer timer = new Timer();
    boolean debugMode = DEBUG_PROP.get();

    // Stored first because buildNet, the query block and the final log all read the view through
    // this field.
    net = view;

    RefSet refs = refStore.getRefSet();
    Ref head = refs.getHead(false);

    // Collect additional sub-tree roots for HEAD
    subtreeRoots = new HashSet<>(subtreeRoots);
    Repository repository = ctx.getRepository();
    // Without a HEAD ref there are no head subtree roots to add, and the previous roots are kept.
    if (head != null) {
      subtreeRoots.addAll(Repository.getSubtreeRoots(head, repository));
    }
    repository.refresh();

    // Collect nodes
    Set<ObjectId> newNodes = new HashSet<>(refs.getIds());
    newNodes.addAll(markedIds);
    // Subtree roots join newNodes only when withRemote is set. They are still loaded below,
    // because the load set is a union that includes subtreeRoots.
    if (withRemote) {
      newNodes.addAll(subtreeRoots);
    }
    // newNodes is kept separately, so a rebuild can reseed netNodes with only this update's ids.
    netNodes.addAll(newNodes);

    // Load (new) commits
    NetStats statsBefore = netStats.copy();
    // Holders and flags let the lambdas below publish results, since locals captured by a lambda
    // cannot be reassigned.
    BooleanFlag netWasRebuilt = new BooleanFlag(false);
    Holder headNodeHolder = new Holder();
    Holder storeNetTime = new Holder(Long.valueOf(0L));
    Holder walkTime = new Holder(Long.valueOf(0L));
    Holder subtreeCacheTime = new Holder(Long.valueOf(0L));
    Holder netResult = new Holder(null);
    Holder netStatsResult = new Holder(null);
    try {
      net.runLocked(() -> {
        timer.lap();

        RootSet oldRootSet = net.getRootSet();
        // rootSet here is the field from the previous update. If it equals the view's set, it must
        // be that same instance, which newNetView ensures.
        Check.isTrue(!rootSet.equals(oldRootSet) || oldRootSet == rootSet);

        // Remember keys for updates of caches
        CommitRef oldHead = net.getCommitRef();
        // Read before prefixSource.update, so new roots can be detected afterwards.
        Set<ObjectId> oldRoots = prefixSource.getRoots();

        // Load (new) commit nodes
        Collection<ObjectId> nodes = CollectionUtil.union(new Collection[]{netNodes, subtreeRoots, oldRoots});
        netResult.set(buildNet(net, nodes, ctx, allLocal, handler, progress));
        // The load result must not be null; its commit count feeds the change check.
        BigInteger newCommitCount = ((NetResult)Check.notNull((NetResult)netResult.get())).getCommitCount();

        // Rebuild the net if head, commit count or root set changed
        boolean changed = incremental && (oldHead != lastHead || !Objects.equals(newCommitCount, lastCommitCount));
        // A rebuild also happens when the view's root set is not the stored instance, but never
        // while lastCommitCount is still null, so the first update never rebuilds.
        netWasRebuilt.set(lastCommitCount != null && (changed || oldRootSet != rootSet));
        if (netWasRebuilt.get()) {
          LOG.debug("Rebuilding Commit Net for " + net.getDisplayName());
          netStats.rebuilds++;
          // Only builder state is cleared here; nodes already loaded into the view stay. netNodes
          // is then refilled with this update's ids alone.
          reset();
          netNodes.addAll(newNodes);
        }
        // Each lap returns the time since the previous lap, so each Holder records one phase.
        storeNetTime.set(timer.lap());

        // Build sub-tree caches
        if (prefixSource.needsInitialization()) {
          {
            progress.setText(Messages.get("Initializing Subtree-Cache"));
          }
        }
        PrefixContext prefixContext = PrefixContext.create(netNodes, net);
        // The prefix source is updated from the node set that may just have been rebuilt.
        prefixSource.update(netNodes, ctx, prefixContext);
        Set<ObjectId> newRoots = prefixSource.getRoots();
        // Only new roots can be missing from the graph. Each one is looked up, and a single
        // missing root triggers a second load of the union of nodes and new roots.
        if (!oldRoots.containsAll(newRoots)) {
          BooleanFlag notLoaded = new BooleanFlag(false);
          net.query(query -> {
            for (ObjectId newRoot : newRoots) {
              // The OR keeps the flag true once any root is found missing.
              notLoaded.set(notLoaded.get() || query.getNode(newRoot) == null);
            }
          });
          if (notLoaded.get()) {
            LOG.debug("Re-updating node cache due to new subtree roots " + net.getDisplayName());
            Collection<ObjectId> nodesWithNewRoots = CollectionUtil.union(new Collection[]{netNodes, subtreeRoots, newRoots});
            buildNet(net, nodesWithNewRoots, ctx, allLocal, handler, progress);
          }
        }

        subtreeCacheTime.set(timer.lap());

        // All walks run in one query, so they see the same loaded graph.
        net.query(query -> {
          // Recorded for the change check of the next update.
          lastHead = oldHead;
          lastCommitCount = newCommitCount;

          // collectRefRoots and headRefs read this field, so it must be assigned before they run.
          this.refStore = refStore;
          // The view's root set becomes the stored instance for the identity check in the next
          // update.
          rootSet = oldRootSet;
          MirrorSet links = refStore.getMirrorSet();
          NodeCache cache = net.getNodeCache();

          // Collect refs
          List<ObjectId> refRoots = collectRefRoots();

          // Compute reachability of refs
          reachability.compute(splitRefs(refs, links, markedIds, debugMode), query, cache);

          // Compute divergences of refs
          divergence.compute(refRoots, query, cache);

          // Walk local and remote head
          HeadRefPair headRefs = headRefs();
          // headRefs reads refCache, which collectRefRoots has just refreshed, so this call must
          // follow it.
          headWalk.compute((ObjectId)headRefs.first, (ObjectId)headRefs.second, cache);

          // Walk flow branches
          FlowRefs flowRefs = FlowRefs.create(head, refStore, repository);
          // The flow branch walk runs from HEAD to the feature branch, and the main walk runs from
          // the feature branch to the main branch; buildFlowInfo and buildHeadSummary compare
          // their node lists.
          flowBranchWalk.compute(flowRefs.headId, flowRefs.featureId, cache);
          flowMainWalk.compute(flowRefs.featureId, flowRefs.mainId, cache);

          // Determine sub-tree roots
          prefixCache.compute(query, cache, prefixSource, newNodes);

          // Gather statistics
          netStatsResult.set(net.walk(netNodes, new NetFilter(this)));

          // Cleanup caches
          reachability.cleanup(net);
          // Each walk is cleaned up after computing, while its results are still read below.
          divergence.cleanup();
          headWalk.cleanup();
          flowBranchWalk.cleanup();
          flowMainWalk.cleanup();
          prefixCache.cleanup();

          // Collect statistics
          netStats.reachability = reachability.getProcessedCount();
          // These counts are cumulative over all updates; the log later reports the difference for
          // this update.
          netStats.divergences = divergence.getProcessedCount();
          netStats.headWalk = headWalk.getProcessedCount();
          netStats.flowBranchWalk = flowBranchWalk.getProcessedCount();
          netStats.flowMainWalk = flowMainWalk.getProcessedCount();
          netStats.subtrees = prefixCache.getProcessedCount();

          // Compute ahead-behind info for refs
          ObjectId headId = refStore.getHeadId();
          // The head node is resolved in the same query, so it matches the node objects held by
          // the walks.
          headNodeHolder.set(headId != null ? query.getNode(headId) : null);
          // Needs the divergence counters computed above.
          computeRefInfo();

          // Compute ahead-behind info for HEAD
          headInfo = buildHeadInfo(headId, head, headWalk, cache, net);
          // These builders read only the walks just computed; the head node is null when the store
          // has no HEAD id.
          flowInfo = buildFlowInfo(flowRefs, flowBranchWalk, flowMainWalk, refStore);
          headSummary = buildHeadSummary((CommitNode)headNodeHolder.get(), headWalk, flowBranchWalk, flowMainWalk, query.getSource(), reachability, persistent);
          subtreeInfo = buildSubtreeInfo(prefixCache, (CommitNode)headNodeHolder.get());

          walkTime.set(timer.lap());
        });
      });
    }
    catch (MissingCommitException e) {
      // A commit that cannot be looked up while loading or walking becomes a CommitNetException
      // naming the commit and the repository location.
      CommitNode node = e.getNode();
      throw new CommitNetException("Missing commit " + CommitIdFormatter.format(node.getId()), "NorteRex has failed to look up commit " + node.getId().getHash() + " in repository:\n\n" + ctx.getRepository().getLocation() + "\n\nThis usually indicates that your .git-admin area is slighly inconsistent and may be a result of shallowing/unshallowing your clone or problems in combination with partial clones.\n\nThe easiest way to resolve this is to create a fresh clone of your repository. If you encounter this problem frequently, please let us know at " + ProductInfo.getSupportContact() + ".");
    }

    // Pass the updated net to the updater
    try {
      // If the updater fails, the builder state is reset so the next update starts empty, and the
      // exception is rethrown.
      updater.update(netNodes, refStore.getMirrorSet(), ctx, net, this);
    }
    catch (CommitNetException e) {
      reset();
      throw e;
    }

    // Log statistics
    NetStats statsDiff = netStats.diff(statsBefore);
    // This last lap measures the updater call, which is logged as the reflog time.
    long composeTime = timer.lap();
    // take empties the Holders, so the load and walk results are not kept past this log.
    NetResult nr = (NetResult)netResult.take();
    NetStatsResult nsr = (NetStatsResult)netStatsResult.take();
    Timer.log(
      timer.total(),
      "building Commit Net for " + net.getDisplayName() +
        ": " + refs.getRefs().size() + " refs" +
        ", " + storeNetTime.get() + "ms nodes update [" + nr.getLoadedCount() + " loaded" + ", " + nr.getProcessedCount() +
        " processed" + ", " + view.getRootSet().getShallowCount() + " shallow commits]" +
        ", " + subtreeCacheTime.get() + "ms subtreecache update" +
        ", " + walkTime.get() + "ms walk of " + statsDiff.walked + " nodes" +
        " [" + nsr.getLoadedCount() + " loaded" + ", " + nsr.getProcessedCount() + " processed]" +
        " for calculations [" + statsDiff.divergences + " divergences" +
        ", " + statsDiff.reachability + " reachability" +
        ", " + statsDiff.headWalk + " head walk" +
        ", " + statsDiff.flowBranchWalk + " flow branch walk" +
        ", " + statsDiff.flowMainWalk + " flow main walk" +
        ", " + statsDiff.subtrees + " subtrees" +
        (netWasRebuilt.get() ? ", rebuild" : "") +
        "], " + composeTime +
        "ms reflog",
      STATISTICS_LOG
    );
    // The per-walk cell and node counts are built only when trace logging is enabled.
    if (STATISTICS_LOG.isTraceEnabled()) {
      STATISTICS_LOG.trace("  Reachability    : " + reachability.getAllocatedCells() + " allocated cells, " + reachability.getProcessedCount() + " processed nodes overall");
      STATISTICS_LOG.trace("  Divergence      : " + divergence.getAllocatedCells() + " allocated cells, " + divergence.getProcessedCount() + " processed nodes overall");
      STATISTICS_LOG.trace("  Head walk       : " + headWalk.getAllocatedCells() + " allocated cells, " + headWalk.getProcessedCount() + " processed nodes overall");
      STATISTICS_LOG.trace("  Flow branch walk: " + flowBranchWalk.getAllocatedCells() + " allocated cells, " + flowBranchWalk.getProcessedCount() + " processed nodes overall");
      STATISTICS_LOG.trace("  Flow main walk  : " + flowMainWalk.getAllocatedCells() + " allocated cells, " + flowMainWalk.getProcessedCount() + " processed nodes overall");
      STATISTICS_LOG.trace("  Subtrees        : " + prefixCache.getAllocatedCells() + " allocated cells, " + prefixCache.getProcessedCount() + " processed nodes overall");
    }

  }
  
  public synchronized int getCommitCount() {
    return net.getCommitRef().getCommitCount();
  }

  /**
   * lastHead, lastCommitCount and the derived results such as headInfo are left untouched, so only
   * the graph-side state is cleared.
   */
  private void reset() {
    netNodes.clear();
    refCache.clear();
    rootSet = RootSet.of(Collections.emptySet());
    reachability = ReachabilityWalk.renew(reachability);
    divergence = DivergenceWalk.renew(divergence);
    headWalk = HeadWalk.renew(headWalk);
    flowBranchWalk = HeadWalk.renew(flowBranchWalk);
    flowMainWalk = HeadWalk.renew(flowMainWalk);
    prefixCache = PrefixCache.renew(prefixCache);
    refStore = RefStore.empty();
    subtreeRoots = Collections.emptySet();
  }

  /**
   * Returns the divergence ids of all resolvable local branches, in the order of
   * RefComparator.DEFAULT, and refreshes refCache as a side effect.
   */
  @NotNull
  private List<ObjectId> collectRefRoots() {
    List<Ref> allRefs = new ArrayList<>();
    for (Ref ref : (Set<Ref>)refStore.getRefs()) {
      if (ref.isLocalBranch()) {
        allRefs.add(ref);
      }
    }
    // The sort fixes the order of the ids handed to divergence.compute.
    allRefs.sort(RefComparator.DEFAULT);
    // Branches that are gone since the last update are dropped from the cache.
    refCache.keySet().retainAll(allRefs);

    List<ObjectId> refNodes = new ArrayList<>();
    for (Ref ref : allRefs) {
      // Resolve refs (includes roots for divergence computation)
      RefState s = resolveRef(ref, refStore, true, true);
      // A branch that no longer resolves is dropped from the cache and contributes no root.
      if (s == null) {
        refCache.remove(ref);
        continue;
      } else {
        RefState cachedState = refCache.get(ref);
        // An equal cached state is reused with its old snapshot. A new state gets a null snapshot,
        // which computeRefInfo fills in.
        if (cachedState != null && cachedState.equals(s)) {
          s = cachedState;
        } else {
          refCache.put(ref, s);
          s.snapshot = null;
        }
      }

      if (s.divergenceId != null) {
        refNodes.add(s.divergenceId);
      }
    }

    return refNodes;
  }

  /**
   * Returns the id and upstream id of HEAD's cached state. Both are null when HEAD is not a cached
   * local branch.
   */
  @NotNull
  private HeadRefPair headRefs() {
    // Check current local and remote head
    RefState headRef = refCache.get(refStore.getHeadRef());
    if (headRef == null) {
      return new HeadRefPair(null, null);
    }

    return new HeadRefPair(headRef.id, headRef.upstreamId);
  }

  /**
   * For each cached branch, picks forward and reverse candidates. A remote upstream that is
   * tracked gives both candidates; an untracked one gives only a reverse candidate; a local-branch
   * upstream gives only a forward candidate; no upstream gives neither. The ahead and behind
   * counts come from the divergence counter and fall back to 0 when the state has no divergence
   * id.
   */
  private void computeRefInfo() {
    // Prepare ref snapshots (with ahead-behind infos)
    for (Ref ref : refCache.keySet()) {
      RefState s = refCache.get(ref);
      DivergenceCounter divergenceCounter = s.divergenceId != null ? divergence.getCounter(s.divergenceId) : null;

      Ref upstream = s.upstream;
      ObjectId upstreamHash = s.upstreamId;
      Ref resolved = s.mostRecent;
      Ref forwardCandidate;
      Ref reverseCandidate;
      if (upstream == null || !upstream.isLocalBranch()) {
        forwardCandidate = s.tracked ? upstream : null;
        reverseCandidate = upstream;
      } else {
        forwardCandidate = upstream;
        reverseCandidate = null;
      }
      int aheadCount = divergenceCounter != null ? divergenceCounter.getCount(true) : 0;
      int behindCount = divergenceCounter != null ? divergenceCounter.getCount(false) : 0;

      s.snapshot = new RefSnapshot(ref, forwardCandidate, reverseCandidate, aheadCount, behindCount, resolved, upstreamHash);
    }
  }

  /**
   * Returns all nulls without a HEAD ref, and only the id when either walk head is missing.
   * Otherwise it returns the unpushed and unpulled ids, the commits among them whose parents do
   * not lead back to the other side, and both head ids.
   */
  @NotNull
  private static HeadInfo buildHeadInfo(@Nullable ObjectId id, @Nullable Ref head, @NotNull HeadWalk headWalk, @NotNull NodeCache cache, @NotNull NodeSource source) throws CommitNetException {
    CommitNode localNode = headWalk.getLeftHead();
    CommitNode remoteNode = headWalk.getRightHead();

    // No local HEAD present
    if (head == null) {
      return new HeadInfo(null, null, null, null, null);
    }

    // No info on unpushed/unpulled
    if (localNode == null || remoteNode == null) {
      return new HeadInfo(null, null, null, id, null);
    }

    // Collect commit ids
    List<CommitNode> unpushedNodes = headWalk.getLeftNodes();
    List<CommitNode> unpulledNodes = headWalk.getRightNodes();
    List<ObjectId> unpushed = unpushedNodes.stream().map(node -> node.getId()).toList();
    List<ObjectId> unpulled = unpulledNodes.stream().map(node -> node.getId()).toList();

    // Determine missing commits
    Set<ObjectId> missing = new HashSet<>();
    collectMissing(remoteNode, unpushedNodes, source, cache, missing);
    collectMissing(localNode, unpulledNodes, source, cache, missing);

    // Complete ahead/behind info
    return new HeadInfo(new HashSet<>(unpushed), new HashSet<>(unpulled), missing, localNode.getId(), remoteNode.getId());
  }

  /**
   * Processes from the end of the list, so later entries are marked before earlier ones whose
   * parents they may be. For example, with root r and the list [c3, c2, c1], where c1's parent is
   * r, c2's is c1 and c3's is c2, all three get marked and nothing is missing. If c1's parent were
   * not marked instead, c1, c2 and c3 would all be reported.
   */
  private static void collectMissing(@NotNull CommitNode root, @NotNull List<CommitNode> disjoint, @NotNull NodeSource source, @NotNull NodeCache cache, @NotNull Set<ObjectId> targetIds) throws CommitNetException {
    // Walk the nodes from last to first and mark each node whose parents reach an already marked node
    NodeVisitedSet visitedSet = new NodeVisitedSet(cache);
    visitedSet.add(root);
    for (int i = disjoint.size() - 1; i >= 0; i--) {
      CommitNode target = disjoint.get(i);
      source.visitParents(target, (CommitNode node, int parentIndex, int parentCount) -> {
        if (visitedSet.contains(node)) {
          visitedSet.add(target);
          return false; // a marked node was reached, stop this walk
        }
        return true;
      });
    }

    // Collect all nodes that were not marked
    for (int i = disjoint.size() - 1; i >= 0; i--) {
      CommitNode target = disjoint.get(i);
      if (!visitedSet.contains(target)) {
        targetIds.add(target.getId());
      }
    }
  }

  /**
   * Returns null for non-local refs and unresolvable refs. A local branch whose target is another
   * local branch yields a tracked state pointing at that branch, or null when includeTarget is
   * false. Otherwise the upstream is the target ref or the found upstream, and the most recent ref
   * is the first entry of findUpstreams.
   */
  @Nullable
  private static RefState resolveRef(@NotNull Ref ref, @NotNull RefStore refStore, boolean includeTarget, boolean mostRecent) {
    if (!ref.isLocalBranch()) {
      return null;
    }

    ObjectId refHash = refStore.resolve(ref);
    if (refHash == null) {
      return null;
    }

    RefTarget target = refStore.getTarget(ref);
    Ref resolved = target != null ? target.getRef() : null;
    if (resolved != null && resolved.isLocalBranch()) {
      if (!includeTarget) {
        return null;
      }
      ObjectId resolvedHash = refStore.resolve(resolved);
      if (resolvedHash == null) {
        return null;
      }
      return new RefState(ref, resolved, true, null, refHash, resolvedHash, null);
    }

    Ref upstream = resolved;
    if (upstream == null) {
      upstream = refStore.findUpstream(ref, null, false);
    }
    if (upstream == null && !mostRecent) {
      return null;
    }

    ObjectId upstreamHash = upstream != null ? refStore.resolve(upstream) : null;
    RefQueryResult result = refStore.findUpstreams(ref, null, false, false);
    List<Ref> upstreams = result != null ? (List<Ref>)result.first : Collections.emptyList();
    Ref mostRecentRef = upstreams.size() > 0 ? upstreams.getFirst() : null;
    ObjectId mostRecentHash = mostRecentRef != null ? refStore.resolve(mostRecentRef) : null;
    return new RefState(ref, upstream, resolved != null, mostRecentRef, refHash, upstreamHash, mostRecentHash);
  }

  /**
   * Chooses the remote branch when a main head and a remote branch exist and the local side is
   * absent or the main walk found no left nodes. Otherwise it uses the local branch, or null when
   * the feature head or local branch is missing. The unmerged set is computed only when a branch
   * was chosen.
   */
  private static FlowInfo buildFlowInfo(@NotNull FlowRefs flowRefs, @NotNull HeadWalk flowBranchWalk, HeadWalk flowMainWalk, @NotNull RefStore refStore) {
    ObjectId head = refStore.getHeadId();
    if (head == null) {
      return new FlowInfo(null, null, null);
    }

    // Determine the flow branch
    ObjectId featureHead = flowRefs.featureId;
    ObjectId mainHead = flowRefs.mainId;
    Ref localBranch = flowRefs.localBranch;
    Ref remoteBranch = flowRefs.remoteBranch;
    Ref featureBranch = localBranch;
    if (mainHead != null && remoteBranch != null && (localBranch == null || featureHead == null || flowMainWalk.getLeftNodes().isEmpty())) {
      featureBranch = flowRefs.remoteBranch;
    } else if (featureHead == null || localBranch == null) {
      featureBranch = null;
    }
    Set<ObjectId> unmerged = null;
    if (featureBranch != null) {
      // Collect flow branch nodes that are not part of the main walk
      Set<ObjectId> flowMain = CollectionUtil.union(new Collection[]{
        flowMainWalk.getLeftNodes().stream().map(node -> node.getId()).collect(Collectors.toSet()),
        flowMainWalk.getRightNodes().stream().map(node -> node.getId()).collect(Collectors.toSet())
      });
      // These are the flow branch's own commits that neither side of the main walk contains.
      unmerged = flowBranchWalk.getLeftNodes().stream()
        .map(node -> node.getId())
        .filter(id -> !flowMain.contains(id))
        .collect(Collectors.toSet());
    }

    // Complete flow info
    return new FlowInfo(head, unmerged, featureBranch);
  }

  /**
   * Tries three sources in order: the flow branch walk when it covers every local node of the head
   * walk, then the head walk when both of its heads and a head node exist, then a bounded
   * first-parent walk when persistent is set. EMPTY is returned otherwise.
   */
  private static HeadSummary buildHeadSummary(@Nullable CommitNode headNode, @NotNull HeadWalk headWalk, @NotNull HeadWalk flowBranchWalk, @NotNull HeadWalk flowMainWalk, @NotNull NodeSource source, @NotNull ReachabilityWalk reachability, boolean persistent) throws CommitNetException {
    List<CommitNode> localNodes = headWalk.getLeftNodes();
    List<CommitNode> remoteNodes = flowBranchWalk.getLeftNodes();
    Set<CommitNode> localIds = new HashSet<>(localNodes);

    // Flow branch walk covers all local nodes of the head walk
    if (flowBranchWalk.getLeftHead() != null && flowBranchWalk.getRightHead() != null && remoteNodes.size() >= 1 && new HashSet<>(remoteNodes).containsAll(localIds)) {
      List<CommitNode> local = new ArrayList<>(remoteNodes);
      addBoundaryNode(flowBranchWalk, local);
      List<CommitNode> reflog;
      // When the main walk has no left nodes, the main walk's right nodes are prepended to the
      // flow branch's right nodes.
      if (flowMainWalk.getLeftNodes().isEmpty()) {
        reflog = CollectionUtil.concat(new List[]{flowMainWalk.getRightNodes(), flowBranchWalk.getRightNodes()});
      } else {
        reflog = new ArrayList<>(flowBranchWalk.getRightNodes());
      }
      Set<CommitNode> localSet = new HashSet<>(local);
      // Trailing entries that are already in the local list are trimmed; for example, [x, y, b]
      // with b in local becomes [x, y].
      while (reflog.size() >= 1 && localSet.contains(reflog.getLast())) {
        reflog.removeLast();
      }
      return createSummary(remoteNodes.getFirst(), local, reflog, source);
    }

    // Local and remote head available
    if (headNode != null && headWalk.getLeftHead() != null && headWalk.getRightHead() != null) {
      List<CommitNode> local = new ArrayList<>(localNodes);
      addBoundaryNode(headWalk, local);
      CommitNode localHead = headWalk.getLeftHead();
      // The head node looked up by id must be the very object the head walk reached. The failure
      // message reports whether the two are null, equal by id or different.
      Check.isTrue(headNode == localHead, () -> {
        StringBuilder sb = new StringBuilder();
        sb.append("headNodeIdentity: ");
        if (localHead == null) {
          sb.append(" null");
        } else if (Objects.equals(headNode.getId(), localHead.getId())) {
          sb.append(" id-equal");
        } else {
          sb.append(" id-unequal");
        }
        return sb.toString();
      }, () -> "headNode=" + headNode + ";localHead=" + localHead);
      return createSummary(headNode, local, headWalk.getRightNodes(), source);
    }

    // Reachability based approximation
    if (headNode != null && persistent) {
      // Follow the first parents until a reachable node or the walk limit is hit
      List<CommitNode> local = new ArrayList<>();
      Holder headNodeHolder = new Holder(headNode);
      int n = WALK_LIMIT_PROP.get();
      // take clears the Holder, and the callback refills it with the first reported parent, so a
      // commit without parents ends the loop. For example, with a limit of 3, an unreachable head
      // h and a reachable parent p, local becomes [h, p].
      for (int i = 0; i < n && headNodeHolder.get() != null; i++) {
        CommitNode head = (CommitNode)headNodeHolder.take();
        local.add(head);
        if (reachability.isReachable(head)) {
          break;
        }
        source.visitParents(head, (CommitNode node, int parentIndex, int parentCount) -> {
          headNodeHolder.set(node);
          return false;
        });
      }

      return createSummary(headNode, local, List.of(), source);
    }

    // No local versus remote information available
    return HeadSummary.EMPTY;
  }

  /**
   * Both lists are reduced to their first-parent chains before the summary is built.
   */
  @NotNull
  private static HeadSummary createSummary(@Nullable CommitNode remoteNode, @NotNull List<CommitNode> local, @NotNull List<CommitNode> remote, @NotNull NodeSource source) throws CommitNetException {
    ObjectId remoteHead = remoteNode != null ? remoteNode.getId() : null;
    List<ObjectId> localIds = collectIdentities(local, source);
    List<ObjectId> remoteIds = collectIdentities(remote, source);
    return new HeadSummary(remoteHead, localIds, remoteIds);
  }

  /**
   * Appends at most one boundary node: the other side's head when only one side has nodes and its
   * last node has that head as a parent, or the single shared parent when both last nodes have
   * exactly one parent and it is the same.
   */
  private static void addBoundaryNode(@NotNull HeadWalk walk, @NotNull List<CommitNode> local) {
    List<CommitNode> unmergedNodes = walk.getLeftNodes();
    List<CommitNode> mergedNodes = walk.getRightNodes();
    CommitNode localHead = walk.getLeftHead();
    CommitNode remoteHead = walk.getRightHead();

    // With two empty walk sides, the caller's list must be empty as well and nothing is added.
    if (unmergedNodes.isEmpty() && mergedNodes.isEmpty()) {
      Check.isTrue(local.isEmpty());
      return;
    }

    // Parents of the last node on each side
    CommitNode unmergedNode = unmergedNodes.size() > 0 ? unmergedNodes.getLast() : null;
    CommitNode[] unmergedSources = unmergedNode != null ? CommitNode.parentsOf(unmergedNode) : null;
    CommitNode mergedNode = mergedNodes.size() > 0 ? mergedNodes.getLast() : null;
    CommitNode[] mergedSources = mergedNode != null ? CommitNode.parentsOf(mergedNode) : null;

    // Check whether one side ends at the other side's head
    if (mergedNode == null && unmergedSources != null && Arrays.asList(unmergedSources).contains(remoteHead)) {
      local.add(remoteHead);
    } else if (unmergedNode == null && mergedSources != null && Arrays.asList(mergedSources).contains(localHead)) {
      local.add(localHead);
    } else if (unmergedSources != null && unmergedSources.length == 1 && mergedSources != null && mergedSources.length == 1 && unmergedSources[0] == mergedSources[0]) {
      // Both sides share a single common parent
      local.add(unmergedSources[0]);
    }
  }

  /**
   * Keeps only nodes on the first-parent chain that starts at the first node, preserving list
   * order. For example, in [a, b, c] where a's first parent is c, the result is [a, c]. A node
   * without parents leaves the expected id unchanged.
   */
  private static List<ObjectId> collectIdentities(@NotNull List<CommitNode> nodes, @NotNull NodeSource source) throws CommitNetException {
    // 0: empty
    if (nodes.isEmpty()) {
      return List.of();
    }

    // 1: collect the nodes along the first-parent chain
    List<ObjectId> ids = new ArrayList<>();
    Holder initial = new Holder(nodes.getFirst().getId());
    for (CommitNode node : nodes) {
      ObjectId id = node.getId();
      if (id == initial.get()) {
        ids.add(id);
        source.visitParents(node, (CommitNode parent, int parentIndex, int parentCount) -> {
          initial.set(parent.getId());
          return false; // only the first parent is needed
        });
      }
    }

    return ids;
  }

  /**
   * Compute sub-tree information.
   */
  private static Map<NetKey, SubtreeInfo> buildSubtreeInfo(@NotNull PrefixCache subtreeCache, @Nullable CommitNode headNode) {
    // The DEFAULT key is always present. For every other key, all prefixes are recorded together
    // with those the head node matches; the match set is empty when there is no head.
    Map<NetKey, SubtreeInfo> info = new HashMap<>();

    // Default entry
    info.put(NetKey.DEFAULT, SubtreeInfo.DEFAULT);

    // Determine the prefixes matching the head node for each key
    for (NetKey key : (Set<NetKey>)subtreeCache.getKeys()) {
      Set<Prefix> prefixes = key.getPrefixes();
      Set<Prefix> match = new HashSet<>();
      if (headNode != null) {
        for (Prefix prefix : prefixes) {
          if (subtreeCache.matches(headNode, prefix)) {
            match.add(prefix);
          }
        }
      }
      info.put(key, new SubtreeInfo(prefixes, match, headNode != null ? headNode.getId() : null));
    }

    return info;
  }

  /**
   * Marked ids always count as normal. Each ref goes to special when shouldSkipRef accepts it and
   * to normal otherwise; local branches are never special here because includeLocal is false.
   */
  private static RefSplit splitRefs(@NotNull RefSet refs, @NotNull MirrorSet mirrorSet, @NotNull Set<ObjectId> markedIds, boolean mirrors) {
    Set<ObjectId> normal = new HashSet<>(markedIds);
    Set<ObjectId> special = new HashSet<>();

    for (Ref ref : (Set<Ref>)refs.getRefs()) {
      if (shouldSkipRef(ref, false, true, true, mirrorSet, mirrors)) {
        special.add(refs.getId(ref));
      } else {
        normal.add(refs.getId(ref));
      }
    }

    return new RefSplit(normal, special);
  }

  /**
   * Remote refs are skipped unless mirrors is set and they belong to a mirror; such mirror refs
   * fall through to the deleted check. Deleted refs are skipped.
   */
  private static boolean shouldSkipRef(Ref ref, boolean includeLocal, boolean includeRemote, boolean includeDeleted, @NotNull MirrorSet mirrorSet, boolean mirrors) {
    if (includeLocal && ref.isLocalBranch()) {
      return true;
    }
    if (includeRemote && ref.isRemote()) {
      if (!mirrors) {
        return true;
      }
      // Check for non-mirror remote refs
      RefMirrorKey mirrorKey = ref.getMirrorKey();
      if (mirrorKey == null) {
        return true;
      }
      MirrorInfo mirrorInfo = mirrorSet.getMirror(mirrorKey);
      if (mirrorInfo == null || !mirrorInfo.isMirror()) {
        return true;
      }
      LOG.trace(() -> "Ignoring mirror ref " + ref);
    }
    if (includeDeleted && ref.isDeleted()) {
      return true;
    }
    return false;
  }

}
