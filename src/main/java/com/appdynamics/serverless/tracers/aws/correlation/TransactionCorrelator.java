/*
 * Builds outgoing correlation header strings for a transaction's exit calls and turns an incoming
 * header into a new transaction context. On the outgoing side, generateCorrelationHeader either
 * reuses the HeaderChain cached on the CurrentTransactionContext or, on the first call for a
 * transaction with a BT id, builds the header from scratch and stores a new HeaderChain for later
 * calls. On the incoming side, createTransactionContext parses the caller chain, the BT id and the
 * flags into a continuing context. When the header is disabled, malformed, too long or from
 * another account or application, it falls back to a transaction that originates locally. That
 * fallback looks up, or requests registration of, the default BT on the shared
 * TransactionMonitoringContext.
 */
package com.appdynamics.serverless.tracers.aws.correlation;

import com.appdynamics.serverless.tracers.aws.api.AppDynamicsConstants;
import com.appdynamics.serverless.tracers.aws.events.BTRegistrationEvent;
import com.appdynamics.serverless.tracers.aws.events.Event;
import com.appdynamics.serverless.tracers.aws.exit.CurrentExitCall;
import com.appdynamics.serverless.tracers.aws.exit.TransactionExitPointType;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.transactions.BTIdentifyingInfo;
import com.appdynamics.serverless.tracers.aws.transactions.CurrentTransactionContext;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.appdynamics.serverless.tracers.aws.transactions.TransactionMonitoringContext;
import com.appdynamics.serverless.tracers.aws.utils.ArrayEncoder;
import com.appdynamics.serverless.tracers.aws.utils.StringOperations;
import com.appdynamics.serverless.tracers.aws.utils.ThreadChainParserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Logic to get correlation header for this transaction, and to create the next transaction, given an incoming
 * correlation header
 */
public class TransactionCorrelator {
    /**
     * Used for all debug and error output except inside convertToOriginatingTransaction, which
     * logs through the monitoring context's own logger.
     */
    private final AWSLambdaLogger logger;


    public TransactionCorrelator(AWSLambdaLogger logger) {
        this.logger = logger;
    }

    /**
     * Public entry for an exit call; it never throws on an oversized header and returns null
     * instead, so callers must handle a null header.
     */
    public String getCorrelationHeader(CurrentTransactionContext context, CurrentExitCall exitCall) {
        try {
            // Passes skipDupChains as false, the only value used here.
            return generateCorrelationHeader(context, exitCall, false);
        } catch (CorrelationHeaderOverSizedException chose) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "Not returning any header as header oversize exception hit");
            return null;
        }
    }

    /**
     * Has two paths: a fast path that rebuilds from the cached HeaderChain, and a full build that
     * may create and cache that chain on the context so later exit calls of the same transaction
     * take the fast path.
     */
    private String generateCorrelationHeader(CurrentTransactionContext context,
                                             CurrentExitCall currentExitCall,
                                             boolean skipDupChains) throws CorrelationHeaderOverSizedException {
        boolean debugEnabled = context.isDebugRequired();
        // Non-null only after an earlier call on this context created it in the full build below.
        HeaderChain headerChain = context.getHeaderChain();
        if (headerChain != null) {
            if (logger.isDebugEnabled()) {
                logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Header chain exists", headerChain.toString());
            }
            // Propagate the root of the header chain
            StringBuilder sb = new StringBuilder(128);
            sb.append(headerChain.getRoot());
            // The root already holds the transaction-wide fields (appId, GUIDs, ts, btid, snapshot
            // and hotspot flags, guid). Only per-exit-call values are appended after it.
            CorrelationHeader corHeader = new CorrelationHeader(sb);

            // The exit guid is rebuilt on every call from the correlated exit counter, so each
            // exit call gets its own identifier even though the root is shared.
            corHeader.addHeader("exitguid", getExitCallIdentificationHeader(context, context.getCorrelatedExitCallCounter()));

            // Add unresolved exit id to correlation header
            corHeader.addHeader("unresolvedexitid", this.getUnresolvedExitIdHeader(context));
            // The root never contains devmodeenabled or debug, so they must be appended here again
            // on each call.
            if (context.isDevModeEnabled()) {
                corHeader.addHeader("devmodeenabled", Boolean.TRUE.toString());
            }
            if (debugEnabled) {
                corHeader.addHeader("debug", Boolean.TRUE.toString());
            }

            // Reuses the caller and from-component chains saved by an earlier full build,
            // appending only this exit call's type, subtype and backend component.
            addComponentLinkHeaderChain(currentExitCall.getExitType(), currentExitCall.getExitSubtype(),
                    currentExitCall.getExitComponent().getExitComponentAsStr(),
                    headerChain.getFromCompIds(),
                    headerChain.getFromCompChainString(),
                    headerChain.getExitTypeCallChain(),
                    headerChain.getExitSubTypeCallChain(),
                    headerChain.getToCompChain(), corHeader,
                    headerChain.getThreadCallChainForOutOfProcess());
            if (logger.isDebugEnabled()) {
                logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s [%s]", "Correlation Header generated from header chain", corHeader.getHeaderString());
            }
            // Added last on both paths, so the async flag always follows the chain entries.
            addAsync2IndicatorToCorrelHeader(corHeader, context.isAsync2ContinuingTransaction());
            return corHeader.getHeaderString();
        }

        // From here on the header is assembled field by field. The order matters, because the root
        // string is captured partway through.
        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Header chain is null, generating new.");
        // No header chain yet, so a new correlation header is generated for the next tier to continue the transaction.
        CorrelationHeader corHeader = new CorrelationHeader();

        // appId, the controller and account GUIDs, and ts go into the header before the root is
        // captured, so they become part of the cached root.
        String appId = String.valueOf(context.getApplicationID());
        corHeader.addHeader("appId", appId);
        addControllerAndAccountGUIDsToCorrHeader(corHeader, context);
        if (context.getSkewAdjustedBeginTimestamp() != null) {
            corHeader.addHeader("ts", String.valueOf(context.getSkewAdjustedBeginTimestamp()));
        }

        // A BT id of 0 means no BT is registered. No HeaderChain is created in that case, so every
        // later exit call repeats this full build with a null chain.
        if (context.getBtId() != 0L) {
            headerChain = new HeaderChain();
            context.setHeaderChain(headerChain);

            String transactionId = String.valueOf(context.getBtId());
            corHeader.addHeader("btid", transactionId);
            // The hotspot and snapshot flags exclude each other: a forced hotspot suppresses
            // snapenable, and only the snapenable branch marks the chain.
            if(context.isForceHotspotSnapshot()) {
                if(logger.isDebugEnabled()) {
                    logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s %s %s", "hotspotenable", "added to correlation header for transaction", context.toString());
                }
                corHeader.addHeader("hotspotenable", Boolean.TRUE.toString());
            } else if(context.isSnapshotEnabled()) {
                corHeader.addHeader("snapenable", Boolean.TRUE.toString());
                //Setting this in headerChain for later use in generating correlation header with ExitCalls
                headerChain.setSnapshotEnabledSet();
            }
            if (context.isDevModeEnabled()) {
                corHeader.addHeader("devmodeenabled", Boolean.TRUE.toString());
            }
            if (context.isHotspotCollectingCPUTime()) {
                corHeader.addHeader("hotspotcpu", Boolean.TRUE.toString());
            }

            corHeader.addHeader("guid", context.getRequestGUID());
            // Setting this as the root of the header chain
            headerChain.setRoot(corHeader.getHeaderString());
            // The root was captured just before this line, so it includes guid but not exitguid.
            // This keeps per-exit values out of the cached prefix.
            corHeader.addHeader("exitguid", getExitCallIdentificationHeader(context, context.getCorrelatedExitCallCounter()));
        }

        // Add unresolved exit id to correlation header
        corHeader.addHeader("unresolvedexitid", this.getUnresolvedExitIdHeader(context));
        // Passes the local component ID and the caller links read from the incoming header, so the
        // outgoing chain extends the upstream one.
        addComponentLinkHeader(context, corHeader, currentExitCall.getExitType(), currentExitCall.getExitSubtype(),
                currentExitCall.getExitComponent().getExitComponentAsStr(), headerChain,
                skipDupChains, String.valueOf(context.getComponentID()), context.getCallerComponentList());

        if (debugEnabled) {
            corHeader.addHeader("debug", Boolean.TRUE.toString());
        }

        addAsync2IndicatorToCorrelHeader(corHeader, context.isAsync2ContinuingTransaction());
        if (logger.isDebugEnabled()) {
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Header chain in context", headerChain != null ? headerChain.toString(): null);
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Correlation Header generated", corHeader.toString());
        }
        return corHeader.getHeaderString();
    }

    /**
     * Adds async=true only when the flag is set. When it is false the key is omitted rather than
     * written as false.
     */
    private void addAsync2IndicatorToCorrelHeader(CorrelationHeader corHeader, boolean forceAsync) throws CorrelationHeaderOverSizedException {
        if (forceAsync) {
            corHeader.addHeader("async", Boolean.TRUE.toString());
        }
    }

    /**
     * Each GUID is added only when the context holds one, so a null GUID leaves its key out of the
     * header.
     */
    private void addControllerAndAccountGUIDsToCorrHeader(CorrelationHeader corHeader,
                                                          CurrentTransactionContext context) throws CorrelationHeaderOverSizedException {
        String ctrlGUID = context.getControllerGUID();
        if (ctrlGUID != null) {
            corHeader.addHeader("ctrlguid", ctrlGUID);
        }

        String accountGUID = context.getAccountGUID();
        if (accountGUID != null) {
            corHeader.addHeader("acctguid", accountGUID);
        }
    }

    /**
     * Requires the context to have a current exit call. Its exit id is sent as unresolvedexitid on
     * both header paths.
     */
    private String getUnresolvedExitIdHeader(CurrentTransactionContext context) {
        CurrentExitCall currentExitCall = context.getCurrentExitCall();
        return String.valueOf(currentExitCall.getExitId());
    }

    /*
     * Add component link headers built from the caller chain
     */
    private void addComponentLinkHeader(CurrentTransactionContext context, CorrelationHeader corHeader, String exitType,
                                        String exitSubtype, String backendComponentID, HeaderChain headerChain,
                                        boolean skipDupChains, String componentIDString,
                                        List<ComponentLink> componentLinks) throws CorrelationHeaderOverSizedException {

        // Sets only the initial list capacities: links plus one slot for this component when
        // continuing, otherwise one.
        int size = context.isContinuingTransaction() ? componentLinks.size() + 1 : 1;
        List<String> componentFromIDs = new ArrayList<>(size);
        List<String> exitTypes = new ArrayList<>(size);
        List<String> exitSubTypes = new ArrayList<>(size);
        List<String> componentToIDs = new ArrayList<>(size);
        // Created lazily and stays null when no link carries a thread add id, so no tcop entry is
        // written in that case.
        Map<Integer, String> exitCallPositionVsLatestThreadAddId = null;

        // Copies each upstream link into four parallel lists. Index i in every list describes the
        // same hop.
        if(componentLinks != null) {
            for(int i=0; i<componentLinks.size(); i++){
                ComponentLink link = componentLinks.get(i);
                componentFromIDs.add(link.getFromComponentID());
                String exitPointName = link.getExitPointType().name();
                exitTypes.add(exitPointName);
                String linkExitSubtype = link.getExitPointSubType();
                exitSubTypes.add(linkExitSubtype);
                componentToIDs.add(link.getToComponentID());
                // position starts with 1
                if(link.getLatestThreadAddId() != null) {
                    if(exitCallPositionVsLatestThreadAddId == null) {
                        exitCallPositionVsLatestThreadAddId = new HashMap<>(4);
                    }
                    // Keys are 1-based hop positions; for example, the first link is stored under
                    // 1. readCallerChain reads them back with the same i+1 offset.
                    exitCallPositionVsLatestThreadAddId.put(i+1, link.getLatestThreadAddId());
                }
            }
        }

        // The from-list gets one extra entry, this component, while the other three lists get
        // theirs in addComponentLinkHeaderChain. For example, upstream link 1→2 with local id 2
        // and backend 5 gives cidfrom "1,2" and cidto "2,5".
        componentFromIDs.add(componentIDString);

        // Joined with commas to match the comma parsing in parseHeader on the receiving side.
        String fromCompChain = ArrayEncoder.stringArrayToString(componentFromIDs, ',');
        String exitTypeCallChain = ArrayEncoder.stringArrayToString(exitTypes, ',');
        String exitSubTypeCallChain = ArrayEncoder.stringArrayToString(exitSubTypes, ',');
        String toCompChain = ArrayEncoder.stringArrayToString(componentToIDs, ',');

        // The encoded thread chain is stored on the HeaderChain so that the fast path, which has
        // no component links, can still send it.
        if(exitCallPositionVsLatestThreadAddId != null && !exitCallPositionVsLatestThreadAddId.isEmpty()) {
            String threadChain = ThreadChainParserUtil.encodeThreadChain(exitCallPositionVsLatestThreadAddId);
            corHeader.addHeader("tcop", threadChain);
            // Updating headerChain for new exitCalls to add
            if(null != headerChain) {
                headerChain.setThreadCallChainForOutOfProcess(threadChain);
            }
        }

        // Caches the chains without the current exit's entries, so each later exit call can append
        // its own type, subtype and target to the same prefix.
        if (headerChain != null) {
            headerChain.setFromCompChain(componentFromIDs, fromCompChain);
            headerChain.setExitTypeCallChain(exitTypeCallChain);
            headerChain.setExitSubTypeCallChain(exitSubTypeCallChain);
            headerChain.setToCompChain(toCompChain);
        }
        // Re-read from the chain so that a tcop value stored by an earlier call is still passed on
        // when this call found no thread ids.
        String threadCallChainForOutOfProcess = null != headerChain ?
                headerChain.getThreadCallChainForOutOfProcess() : null;
        addComponentLinkHeaderChain(exitType, exitSubtype, backendComponentID, componentFromIDs, fromCompChain, exitTypeCallChain,
                exitSubTypeCallChain, toCompChain, corHeader, threadCallChainForOutOfProcess);
    }

    /**
     * Shared by both header paths: it appends this exit call to the upstream type, subtype and
     * to-component chains. fromChain is written as is, because it already ends with the local
     * component.
     */
    private void addComponentLinkHeaderChain(String exitType, String exitSubtype, String backendComponentID,
                                             List<String> fromCompIds, String fromChain, String exitTypeChain,
                                             String exitSubTypeChain, String toChain, CorrelationHeader corHeader, String threadChain) throws CorrelationHeaderOverSizedException {

        // The chain lengths stay equal because cidfrom already includes the local component ID.
        // For example, "1,2" pairs with cidto "2,5".
        corHeader.addHeader("cidfrom", fromChain);

        // Adds a comma only when a prior chain exists. An empty prefix plus a type gives just the
        // type, with no leading comma.
        StringBuilder exitCallChain = new StringBuilder(exitTypeChain);
        if (exitCallChain.length() > 0) {
            exitCallChain.append(',');
        }
        exitCallChain.append(exitType);
        corHeader.addHeader("etypeorder", exitCallChain);

        StringBuilder exitSubTypeCallChain = new StringBuilder(exitSubTypeChain);
        if (exitSubTypeCallChain.length() > 0) {
            exitSubTypeCallChain.append(',');
        }
        exitSubTypeCallChain.append(exitSubtype);
        corHeader.addHeader("esubtype", exitSubTypeCallChain);

        StringBuilder toComp = new StringBuilder(toChain);
        if (toComp.length() > 0) {
            toComp.append(',');
        }
        toComp.append(backendComponentID);
        corHeader.addHeader("cidto", toComp);

        // Omitted when the thread chain is null or empty, so the header carries no blank tcop key.
        if(StringOperations.isNotEmpty(threadChain)) {
            corHeader.addHeader("tcop", threadChain);
        }
    }

    /**
     * Joins the upstream sequence and the local counter with a pipe. For example, previous "3" and
     * counter 2 give "3|2", while no previous value gives "2".
     */
    private String getExitCallIdentificationHeader(CurrentTransactionContext context, int exitCallCounter) {
        String previousString = context.getCorrelatedSequenceString();
        return previousString == null ?
                String.valueOf(exitCallCounter): previousString + "|" + exitCallCounter;

    }

    /**
     * A fixed length added to the summed caller-chain segment lengths in isCallerChainTooLong.
     */
    static final int METRIC_NAME__LENGTH = 51;

    /**
     * Sums the metric segment length of every link, adds METRIC_NAME__LENGTH and compares the
     * total with the configured maximum. For example, 30 + 40 + 51 = 121 exceeds a maximum of 120.
     */
    private boolean isCallerChainTooLong(List<ComponentLink> componentLinks, TransactionMonitoringContext transactionMonitoringContext) {
        int len = 0;
        for(ComponentLink componentLink: componentLinks) {
            len += componentLink.getMetricSegmentLength();
        }

        if(logger.isDebugEnabled()) {
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s %s length[%s]", "componentLinks", componentLinks, len);
        }

        // The comparison is strict, so a total equal to the maximum is still accepted.
        return len + METRIC_NAME__LENGTH > transactionMonitoringContext.getMaxMetricNameLength();
    }

    /**
     *  Creates a new transaction context, either continuing the transaction propagated in the correlation header
     *  or starting one from the monitoring context.
     * @param correlationHeader The correlation header to try and get the transaction ID from.
     *                          If the correlation header is null or empty, the context is created from the
     *                          monitoring context. Otherwise it continues the transaction with the propagated
     *                          context from the correlation header.
     * @return The newly created transaction context related information.
     */
    public CurrentTransactionContext createTransactionContext(String correlationHeader, TransactionMonitoringContext transactionMonitoringContext) {
        // A null or empty header starts a new local transaction. Any other value is parsed, and
        // may still fall back to a local one.
        if(null != correlationHeader && !correlationHeader.isEmpty()) {
            return createContinuingTransactionContext(correlationHeader, transactionMonitoringContext);
        }

        return createCurrentTransactionContext(transactionMonitoringContext);
    }

    /**
     * Starts a transaction owned by this function: it creates a random UUID request GUID and takes
     * the BT, application, GUIDs and tier from the monitoring context.
     */
    private CurrentTransactionContext createCurrentTransactionContext(TransactionMonitoringContext transactionMonitoringContext) {

        CurrentTransactionContext ctc = new CurrentTransactionContext(UUID.randomUUID().toString(), transactionMonitoringContext.getBtId(),
                transactionMonitoringContext.getBtName(), transactionMonitoringContext.getApplicationId());
        ctc.setControllerGUID(transactionMonitoringContext.getControllerGUID());
        ctc.setAccountGUID(transactionMonitoringContext.getAccountGUID());
        ctc.setComponentID(transactionMonitoringContext.getTierId());
        return ctc;
    }

    /**
     * May return null, either when the upstream tier disabled detection or when the fallback BT is
     * not yet registered.
     */
    private CurrentTransactionContext createContinuingTransactionContext(String correlationHeader, TransactionMonitoringContext transactionMonitoringContext) {
        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Processing continuing transaction", correlationHeader);
        CorrelationHeader corHeader = new CorrelationHeader(correlationHeader);
        // An explicit notxdetect=true ends processing here, before the caller chain is read.
        if (checkIfTransactionIsDisabled(corHeader)) {
            return null;
        }

        // readCallerChain returns an empty list for any mismatched or unknown chain entry, so an
        // empty result is handled as a malformed header.
        List<ComponentLink> componentLinks = readCallerChain(corHeader, transactionMonitoringContext);
		logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Caller chains read => %s", componentLinks);
        // Rejected headers are not dropped: the function continues as an originating transaction
        // under the default BT.
        if (componentLinks == null || componentLinks.isEmpty()) {
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Not correlating transaction due to potentially malformed header [%s]", correlationHeader);
            return convertToOriginatingTransaction(transactionMonitoringContext);
        }

        // A chain that would push metric names past the maximum is not continued. The fallback
        // context also gets no caller chain string.
        if(isCallerChainTooLong(componentLinks, transactionMonitoringContext)) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR , "Caller chain too long. Will not correlate transaction. Will not send any caller chain in the event payloads");
            return convertToOriginatingTransaction(transactionMonitoringContext);
        }

        String upstreamAcctGuid = corHeader.getHeader("acctguid");
        String upstreamAppId = corHeader.getHeader("appId");

        // The upstream and local IDs are compared below. Each check applies only when the upstream
        // value is present, so a header without acctguid or appId is not rejected on that field.
        String localAppId = String.valueOf(transactionMonitoringContext.getApplicationId());
        String localAcctGuid = transactionMonitoringContext.getAccountGUID();

        String registeredIDHeader = corHeader.getHeader("btid");
        // btid may hold a comma-separated list; parseRegisteredBtId uses only its first entry.
        List<String> registeredIDs = parseHeader(registeredIDHeader);
        // safeParseBoolean turns the donotresolve value into a flag that is both copied into the
        // caller chain and set on the new context.
        boolean doNotResolve = StringOperations.safeParseBoolean(corHeader.getHeader("donotresolve"));

        //Caller chain can be passed along with the correlation header
        CorrelationHeader ch;
        try {
            // Copies only the chain-related keys into a separate header string stored on the
            // context. If the copy grows too large, ch becomes null and no caller chain string is
            // stored.
            ch = new CorrelationHeader();
            ch.addHeader("appId", upstreamAppId);
            ch.addHeader("acctguid", upstreamAcctGuid);
            ch.addHeader("donotresolve", Boolean.toString(doNotResolve));
            ch.addHeader("cidfrom", corHeader.getHeader("cidfrom"));
            ch.addHeader("etypeorder", corHeader.getHeader("etypeorder"));
            ch.addHeader("esubtype", corHeader.getHeader("esubtype"));
            ch.addHeader("cidto", corHeader.getHeader("cidto"));
            ch.addHeader("unresolvedexitid", corHeader.getHeader("unresolvedexitid"));
            ch.addHeader("tcop", corHeader.getHeader("tcop"));
        } catch (CorrelationHeaderOverSizedException choe) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR , "Caller chain too long. Will not correlate transaction. Will not send any caller chain in the event payloads");
            ch = null;
        }

        // Context should be dropped if either the account or ID differs, not both.
        if(StringOperations.isNotEmpty(upstreamAcctGuid) && !StringOperations.eqOrNull(upstreamAcctGuid, localAcctGuid) ||
                StringOperations.isNotEmpty(upstreamAppId) && !StringOperations.eqOrNull(upstreamAppId, localAppId)) {

            // Even when the account or application differs, the upstream caller chain string is
            // kept on the locally originating context if it was built.
            CurrentTransactionContext ctc = convertToOriginatingTransaction(transactionMonitoringContext);
            if(null != ch && null != ctc) {
                ctc.setCallerChainAsString(ch.getHeaderString());
            }
            return ctc;
        }

        String debugEnabled = corHeader.getHeader("debug");
        String reqGUID = corHeader.getHeader("guid");

        // A missing or non-numeric btid also leads to the originating fallback rather than a
        // continuing context.
        Long registeredBtId = parseRegisteredBtId(registeredIDs);
        if (registeredBtId == null) {
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Not correlating transaction due to potentially malformed header [%s]", correlationHeader);
            return convertToOriginatingTransaction(transactionMonitoringContext);
        }

        // The BT name is left empty because only the numeric id arrives in the header.
        CurrentTransactionContext context = new CurrentTransactionContext(reqGUID, registeredBtId, "", transactionMonitoringContext.getApplicationId());
        // Storing the links here makes the next outgoing header extend this caller chain through
        // addComponentLinkHeader.
        context.setCallerComponentList(componentLinks);
        if(null != ch) {
            context.setCallerChainAsString(ch.getHeaderString());
        }
        // The tier, and the account GUID, come from the local monitoring context, not from the
        // header.
        context.setContinuingTransaction(true);
        context.setComponentID(transactionMonitoringContext.getTierId());
        context.setAccountGUID(transactionMonitoringContext.getAccountGUID());
        context.setDoNotResolve(doNotResolve);

        // Only the exact string "true" enables debug, while the flags below use
        // Boolean.parseBoolean, which ignores case.
        if (debugEnabled != null && Boolean.TRUE.toString().equals(debugEnabled)) {
            context.setDebugRequired(true);
        }

        String async2 = corHeader.getHeader("async");
        if (async2 != null) {
            context.setIsAsync2ContinuingTransaction(StringOperations.safeParseBoolean(async2));
        }

        String requestGUID = corHeader.getHeader("guid");
        String snapEnableHeader = corHeader.getHeader("snapenable");
        boolean snapshotEnabled = Boolean.parseBoolean(snapEnableHeader);

        String devModeEnableHeader = corHeader.getHeader("devmodeenabled");
        boolean devModeEnabled = Boolean.parseBoolean(devModeEnableHeader);
        String forceHotspotHeader = corHeader.getHeader("hotspotenable");
        boolean forceHotspot = Boolean.parseBoolean(forceHotspotHeader);

        String hotspotCollectCPUHeader =  corHeader.getHeader("hotspotcpu");
        boolean hotspotCollectCPU = Boolean.parseBoolean(hotspotCollectCPUHeader);

        // The ts value is passed through as received. The outgoing path sends it on only when the
        // full build runs.
        String skewAdjustedBeginTimeStamp = corHeader.getHeader("ts");
        if (skewAdjustedBeginTimeStamp != null) {
            context.setSkewAdjustedBeginTimestamp(skewAdjustedBeginTimeStamp);
        }

        context.setRequestGUID(requestGUID);
        // Need to get all exit call sequence string and set it to the context so that the same string is appended to
        // new exit identification header
        String snapshotSequenceIdentifier = corHeader.getHeader("exitguid");
        // The incoming exitguid becomes the prefix for this function's own exit identifiers in
        // getExitCallIdentificationHeader.
        context.setCorrelatedSequenceString(snapshotSequenceIdentifier);

        // Setting correlation header in current transaction context
        context.setCorrelationHeader(correlationHeader);

        // Each flag is only ever switched on, so an absent or false header value leaves the
        // context's own setting unchanged.
        if (snapshotEnabled) {
            context.setSnapshotEnabled(true);
        }
        if (devModeEnabled) {
            context.setDevModeEnabled(true);
        }
        if(forceHotspot) {
            context.setForceHotspotSnapshot(true);
        }
        if(hotspotCollectCPU) {
            context.setHotspotCollectingCPUTime(true);
        }

        // The upstream controller GUID replaces the local one only when the header carries it.
        String ctrlGuid = corHeader.getHeader("ctrlguid");
        if (null != ctrlGuid) {
            context.setControllerGUID(ctrlGuid);
        }

        return context;
    }

    // make the transaction originate from this lambda instead of the upstream one.
    private CurrentTransactionContext convertToOriginatingTransaction(TransactionMonitoringContext transactionMonitoringContext) {
        try {
            // Looks up the default BT under the "POJO" type in the registration cache.
            String btName = transactionMonitoringContext.getDefaultBtName();
            RegisteredBT bt = transactionMonitoringContext.getBtInfoToRegisteredInfoCache().get(new BTIdentifyingInfo(btName,"POJO"));
            if (null != bt) {
                // Overwrites the BT id and name on the shared monitoring context, so later calls
                // that read them from it use this BT.
                transactionMonitoringContext.setBtId(bt.getId());
                transactionMonitoringContext.setBtName(bt.getName());
                return createCurrentTransactionContext(transactionMonitoringContext);
            }
            // With no cached registration, a BT registration event is queued and null is returned,
            // so this invocation gets no transaction context.
            BTRegistrationEvent btRegistrationEvent = new BTRegistrationEvent(Event.Type.REGISTRATION_BT.name(),
                    btName, "POJO", AppDynamicsConstants.API_VERSION);
            transactionMonitoringContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Sending registration request => %s", btRegistrationEvent);
            transactionMonitoringContext.getEventManager().offer(btRegistrationEvent);
        } catch (Exception e) {
            transactionMonitoringContext.getLogger().log(AWSLambdaLogger.LogLevel.ERROR, "Error converting to originating transaction [%s]", e.getMessage());
        }
        return null;
    }

    /*
     * Check if transaction detection is disabled from originating side
     */
    private boolean checkIfTransactionIsDisabled(CorrelationHeader corHeader) {
        // A missing header value parses as false, so only an explicit notxdetect=true disables
        // correlation.
        String disableTxDetectHeader = corHeader.getHeader("notxdetect");
        boolean disableTxDetectHeaderParsed = Boolean.parseBoolean(disableTxDetectHeader);
        if (disableTxDetectHeaderParsed) {
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s", "Not correlating transaction, disabled from the originating tier, setting request context");
            return true;
        }
        return false;

    }

    /*
     * Parse Correlation header and identify List of ComponentLinks
     */
    private List<ComponentLink> readCallerChain(CorrelationHeader corHeader, TransactionMonitoringContext transactionMonitoringContext) {
        // Returns an empty list, rather than null, for every failure, which the caller treats as a
        // malformed header.
        List<ComponentLink> componentLinks = new ArrayList<>();
        List<String> fromComponentIDs = parseHeader(corHeader.getHeader("cidfrom"));
        List<String> exitTypes = parseHeader(corHeader.getHeader("etypeorder"));
        List<String> exitSubtypes = parseHeader(corHeader.getHeader("esubtype"));
        List<String> toComponentIDs = parseHeader(corHeader.getHeader("cidto"));
        Map<Integer, String> threadAddIds =null;
        boolean useNewAsyncCorrelation = transactionMonitoringContext.isUseNewAsyncCorrelation();
        // Thread add ids are parsed only when new async correlation is enabled; otherwise every
        // link's thread id stays unset.
        if(useNewAsyncCorrelation) {
            threadAddIds = parseThreadChain(corHeader.getHeader("tcop"));
        }

        // The from and to chains must be the same length, because each index pairs one caller with
        // one callee.
        if (fromComponentIDs.size() != toComponentIDs.size()) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "Malformed header fromChain %s , toChain %s", fromComponentIDs, toComponentIDs);
            return componentLinks;
        }
        // A header without esubtype gets a subtype list copied from the exit types, so each hop's
        // subtype equals its type.
        if(exitSubtypes.size() == 0) {
            exitSubtypes = new ArrayList<>();
            exitSubtypes.addAll(exitTypes);
        }
        if (exitTypes.size() != exitSubtypes.size()) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "Malformed header exitTypes %s , exitSubTypes %s", exitTypes, exitSubtypes);
            return componentLinks;
        }
        if (exitTypes.size() != fromComponentIDs.size()) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "Malformed header fromChain %s , exitTypes %s", fromComponentIDs, exitTypes);
            return componentLinks;
        }
        // For example, cidfrom "1,2", cidto "2,3" and two valid exit type names give two links,
        // 1→2 and 2→3.
        for (int i = 0; i < fromComponentIDs.size(); i++) {
            TransactionExitPointType exitType;
            try {
                // An unknown or null exit type name rejects the whole chain, not just this hop.
                exitType = Enum.valueOf(TransactionExitPointType.class, exitTypes.get(i));
            } catch (IllegalArgumentException | NullPointerException e) {
                logger.log(AWSLambdaLogger.LogLevel.ERROR, "Malformed header exitTypes %s", exitTypes);
                return new ArrayList<>();
            }
            String exitSubType = exitSubtypes.get(i);
            ComponentLink cl = new ComponentLink(fromComponentIDs.get(i), toComponentIDs.get(i), exitType, exitSubType);
            // Uses the same 1-based positions that addComponentLinkHeader writes. A missing
            // position gives a null thread id for that link.
            if(useNewAsyncCorrelation && threadAddIds != null){
                cl.setLatestThreadAddId(threadAddIds.get(i+1));
            }
            componentLinks.add(cl);
        }
        return componentLinks;
    }

    private Map<Integer, String> parseThreadChain(String header) {
        return ThreadChainParserUtil.parseThreadChain(header);
    }

    private Long parseRegisteredBtId(List<String> registeredIDs) {
        if (registeredIDs == null || registeredIDs.isEmpty()) {
            return null;
        }
        try {
            // For example, ["42","7"] gives 42. A non-numeric first entry gives null, which sends
            // the caller to the originating fallback.
            return Long.valueOf(registeredIDs.iterator().next());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<String> parseHeader(String header) {
        // The same comma-separated format is written by ArrayEncoder on the outgoing side.
        return StringOperations.parseCommaSeparatedString(header);
    }
}
