/*
 * Static engine that evaluates MVEL index expressions. At class load, IndexFunction's @JesFunction
 * methods are imported into one shared ParserContext under their annotation names and described in
 * functionList. calc compiles each distinct expression text once against that context, caches it,
 * and runs it with a variable resolver factory, IndexVariableResolverFactory unless the caller
 * passes another. That resolver reads its inputs from the current MvelContext, so the context must
 * be set on MvelContextManager before eval or calc runs.
 */
package jes.dna.mvel.function;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.annotation.JesFunction;

import org.mvel2.MVEL;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.mvel2.ParserContext;
import org.mvel2.integration.VariableResolverFactory;

public class IndexEngine {
	private IndexEngine() {
	}

	private static final ParserContext PARSER_CONTEXT = new ParserContext();
	/**
	 * Keyed by the exact expression text, so texts differing only in spacing compile and cache
	 * separately; no code in this class removes entries.
	 */
	private static Map<String, Object> compiledExpress=new ConcurrentHashMap<String,Object>();

	private final static List<IndexExpressModel> functionList=new ArrayList<IndexExpressModel>();

	static {
		registClass(IndexFunction.class);
	}

	public static void compileExpress(final String express) {
		Object s = MVEL.compileExpression(express, PARSER_CONTEXT);
		compiledExpress.put(express, s);
	}

	private static void registMethod(String function, Method method) {
		PARSER_CONTEXT.addImport(function, method);
	}
	
	public static void registClass(Class glass) {
		Method[] methods = glass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			JesFunction express = methods[i].getAnnotation(JesFunction.class);
			if (express != null) {
				registMethod(express.name(), methods[i]);
				functionList.add(new IndexExpressModel(express));
			}
		}

	}

	/**
	 * Interprets the text on every call, with no cache and without PARSER_CONTEXT, resolving
	 * identifiers through a fresh IndexVariableResolverFactory.
	 */
	public static Object eval(String express) {
		Object executeExpression = MVEL.eval(express, new IndexVariableResolverFactory());
		return executeExpression;
	}
	
	public static Object calc(String express) {
		// The first call for a given text compiles and caches it; later calls with the same text
		// reuse the cached compiled form.
		if(!compiledExpress.containsKey(express)){compileExpress(express);}
		Object executeExpression = MVEL.executeExpression(compiledExpress.get(express), new IndexVariableResolverFactory());
		return executeExpression;
	}
	
	/**
	 * Same caching as calc(String), but identifiers resolve through the supplied factory f instead
	 * of a new IndexVariableResolverFactory.
	 */
	public static Object calc(String express,VariableResolverFactory f) {
		if(!compiledExpress.containsKey(express)){compileExpress(express);}
		Object executeExpression = MVEL.executeExpression(compiledExpress.get(express), f);
		return executeExpression;
	}
	
	public static final List<IndexExpressModel> getFunctionList(){
		return functionList;
	}
	
	public static void main(String[] args) {

		MvelContext<String, Object> context = new MvelContext();
		context.putValue("objectId", "520000");
		context.putValue("dataDate", "2015-11-11");
		context.putValue("dataAttri", "V0");

		// The context must be set before eval runs, because the resolver looks up objectId,
		// dataDate and dataAttri there; eval of "$123" yields that index's stored value or zero,
		// which is spliced into the level call's text.
		MvelContextManager.setContext(context);
		
		Object o=calc("level("+eval("$123")+",\"[0,10]\",\"(10,20]\",\"(20,30]\",\"(30,40]\",\"(40,50)\"");
		System.out.println(o);

	}
}
