/*
 * Builds, once and on demand, a fixed catalogue of built-in calculator functions sorted into named
 * groups. Each entry holds a name, a description and a prototype string. getAllFunctions is the
 * only way in: on first use it calls initialize, which runs each group factory in a fixed order
 * and keeps the resulting array in a static field that every caller shares. Group names and
 * descriptions go through ResMgr.getMessage with this class, a numeric key and English text, while
 * names and prototypes are plain literals. FunctionPanel reads the groups in array order, so that
 * order sets the order of its categories.
 */
package com.elranex.sdk.calc;

import com.elranex.sdk.resmgr.ResMgr;

class FunctionInfo {

	/**
	 * Class passed to every ResMgr.getMessage call here, together with a numeric key and default
	 * English text.
	 */
	private static final transient Class CLASS = FunctionInfo.class;
	
	/**
	 * Bare function name, as in sqrt.
	 */
	String name;
	/**
	 * Text shown to users for this function; FunctionPanel shows it as the tooltip of the matching
	 * prototype.
	 */
	String desc;	 
	/**
	 * Text inserted into a calculation as a template: the name, then parentheses with one blank
	 * slot per argument separated by commas, e.g. power( , ) for two arguments or rand() for none.
	 * FunctionPanel also uses it as the list entry and as the key for desc, so two entries with
	 * the same prototype share one tooltip.
	 */
	String prototype;
	
	/**
	 * Private, so entries are made only by the group factories below.
	 */
	private FunctionInfo(String name, String desc, String pt) {
		this.name = name;
		this.desc = desc;
		this.prototype = pt;
	}
	
	/**
	 * A named category of functions; functions stays null until the factory that built the group
	 * fills it in.
	 */
	static class GroupInfo {
		String groupName;
		FunctionInfo[] functions;
		GroupInfo(String _groupName) {
			groupName = _groupName;
		}
	}

	/**
	 * Returns the shared group array and builds it on first use. Every call returns the same array
	 * object, so any change a caller makes to it or to its entries is seen by all later callers.
	 */
	public static GroupInfo[] getAllFunctions() {
		// Unsynchronized fast path; initialize checks again under the class lock.
		if (allFunctions == null) {
			initialize();
		}
		return allFunctions;
	}
		
	/**
	 * Cache of the catalogue; null until initialize has run.
	 */
	private static GroupInfo[] allFunctions = null;

	/**
	 * Synchronized on the class, so callers that pass the null check in getAllFunctions at the
	 * same time wait here. The check below makes all but the first return without rebuilding.
	 */
	private static synchronized void initialize() {
		if (allFunctions != null) {
			return;
		}
		// Group order here is the category order users see. FunctionPanel maps combo index k (from
		// 1) to element k-1, so index 3 gives arrayFunctions.
		allFunctions =new GroupInfo[] {
				arithmeticFunctions(),
				constantFunctions(),
				arrayFunctions(),
				statisticalFunctions(),
				logicalFunctions(),
				trigFunctions(),
				hyperbolicFunctions()
		};
	}

	
	/**
	 * Arithmetic group. Each prototype has one blank per argument, so one-argument entries end in
	 * ( ) and two-argument ones in ( , ).
	 */
	private static GroupInfo arithmeticFunctions() {
		GroupInfo arithmeticFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 25406, "Arithmetic"));
		arithmeticFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("sqrt", ResMgr.getMessage(CLASS, 70995, "sqrt(x) - square root"), "sqrt( )"),
				new FunctionInfo("power", ResMgr.getMessage(CLASS, 63793, "power(x,y) - power"), "power( , )"),
				new FunctionInfo("ln", ResMgr.getMessage(CLASS, 5163, "ln(x) - natural logarithm"), "ln( )"),
				new FunctionInfo("exp", ResMgr.getMessage(CLASS, 77589, "exp(x) - E to the power"), "exp( )"),
				new FunctionInfo("log10", ResMgr.getMessage(CLASS, 87778, "log10(x) - log base 10"), "log10( )"),
				new FunctionInfo("abs", ResMgr.getMessage(CLASS, 94641, "abs(x) - absolute value"), "abs( )"),
				new FunctionInfo("mod", ResMgr.getMessage(CLASS, 25789, "mod(x,y) - modulus"), "modulus( , )"),
				new FunctionInfo("round", ResMgr.getMessage(CLASS, 69836, "round(x) - round to integer"), "round( )"),
				new FunctionInfo("int", ResMgr.getMessage(CLASS, 56598, "int(x) - truncate to integer"), "int( )"),
				new FunctionInfo("ceil", ResMgr.getMessage(CLASS, 27805, "ceil(x) - ceiling"), "ceil( )"),
				new FunctionInfo("floor", ResMgr.getMessage(CLASS, 35194, "floor(x) - floor"), "floor( )"),
				new FunctionInfo("angle", ResMgr.getMessage(CLASS, 46543,"angle(x,y) - Converts rectangular coordinates (y, x) to polar"), "angle( , )"),
				new FunctionInfo("fact", ResMgr.getMessage(CLASS, 23774, "fact(i) - factorial"), "fact( )"),
				new FunctionInfo("rand", ResMgr.getMessage(CLASS, 33759, "rand() - random number 0..1"), "rand()"),
		};
		return arithmeticFunctions;
	}

	
	
	/**
	 * Logical group; if takes three arguments, while true and false are inserted as empty calls.
	 */
	private static GroupInfo logicalFunctions() {
		GroupInfo logicalFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 75871, "Logical"));
		logicalFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("if", ResMgr.getMessage(CLASS, 84585, "if(b,x,y) - conditional - if b then x else y"), "if( , , )"),
				new FunctionInfo("true", ResMgr.getMessage(CLASS, 30251, "true - logical true"), "true()"),
				new FunctionInfo("false", ResMgr.getMessage(CLASS, 65898, "false - logical false"), "false()"),
		};
		return logicalFunctions;
	}
	/**
	 * Constants are listed as zero-argument calls, so inserting one yields, for example, pi().
	 */
	private static GroupInfo constantFunctions() {
		GroupInfo constantFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 27296, "Constants"));
		constantFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("e", ResMgr.getMessage(CLASS, 17930, "e"), "e()"),
				new FunctionInfo("pi", ResMgr.getMessage(CLASS, 10911, "pi"), "pi()"),
				new FunctionInfo("inf", ResMgr.getMessage(CLASS, 59568, "inf - Infinity"), "inf()"),
				new FunctionInfo("nan", ResMgr.getMessage(CLASS, 70229, "nan - Not A Number"), "nan()"),
		};
		return constantFunctions;
	}	
	/**
	 * Array group entries take one array argument, so most prototypes have a single slot; dim
	 * takes the array and a dimension and so has two.
	 */
	private static GroupInfo arrayFunctions() {
		GroupInfo arrayFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 69733, "Array functions"));
		arrayFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("size", ResMgr.getMessage(CLASS, 66322, "size(arr) - number of elements in array"), "size( )"),
				new FunctionInfo("dim", ResMgr.getMessage(CLASS, 37722, "dim(arr,dim) - size of one dim of array"), "dim( , )"),
				new FunctionInfo("sum", ResMgr.getMessage(CLASS, 73239, "sum(arr) - sum"), "sum( )"),
				new FunctionInfo("max", ResMgr.getMessage(CLASS, 19494, "max(arr) - maximum"), "max( )"),
				new FunctionInfo("min", ResMgr.getMessage(CLASS, 78149, "min(arr) - minimum"), "min( )"),
				new FunctionInfo("absSum", ResMgr.getMessage(CLASS, 36506, "absSum(arr) - sum of absolute values"), "absSum( )"),
				new FunctionInfo("absMax", ResMgr.getMessage(CLASS, 3579, "absMax(arr) - maximum absolute value"), "absMax( )"),
				new FunctionInfo("absMin", ResMgr.getMessage(CLASS, 40894, "absMin(arr) - minimum absolute value"), "absMin( )"),
				new FunctionInfo("mean", ResMgr.getMessage(CLASS, 31459, "mean(arr) - arithmetic mean"), "mean( )"),
				new FunctionInfo("stdDev", ResMgr.getMessage(CLASS, 82551, "stdDev(arr) - standard deviation"), "stdDev( )"),
				new FunctionInfo("maxIdx", ResMgr.getMessage(CLASS, 3868, "maxIdx(arr) - index of largest value"), "maxIdx( )"),
				new FunctionInfo("minIdx", ResMgr.getMessage(CLASS, 1563, "minIdx(arr) - index of smallest value"), "minIdx( )"),
				new FunctionInfo("absmaxIdx", ResMgr.getMessage(CLASS, 33369, "absMaxIdx(arr) - index of largest absolute value"), "absmaxIdx( )"),
				new FunctionInfo("absminIdx", ResMgr.getMessage(CLASS, 38332, "absMinIdx(arr) - index of smallest absolute value"), "absminIdx( )"),
		};
		return arrayFunctions;
	}	

	/**
	 * Reuses names from the array group (sum, max, min and others) but with two-slot prototypes
	 * such as sum( , ). Its prototypes therefore stay distinct from array ones like sum( ), and
	 * both appear in FunctionPanel's combined list.
	 */
	private static GroupInfo statisticalFunctions() {
		GroupInfo statisticalFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 80416, "Statistical"));
		statisticalFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("sum", ResMgr.getMessage(CLASS, 78482, "sum(x,y,...) - sum"), "sum( , )"),
				new FunctionInfo("max", ResMgr.getMessage(CLASS, 52732, "max(x,y,...) - maximum"), "max( , )"),
				new FunctionInfo("min", ResMgr.getMessage(CLASS, 36428, "min(x,y,...) - minimum"), "min( , )"),
				new FunctionInfo("absSum", ResMgr.getMessage(CLASS, 70578, "absSum(x,y,...) - sum of absolute values"), "absSum( , )"),
				new FunctionInfo("absMax", ResMgr.getMessage(CLASS, 81098, "absMax(x,y,...) - maximum absolute value"), "absMax( , )"),
				new FunctionInfo("absMin", ResMgr.getMessage(CLASS, 36500, "absMin(x,y,...) - minimum absolute value"), "absMin( , )"),
				new FunctionInfo("mean", ResMgr.getMessage(CLASS, 72696, "mean(x,y,...) - mean"), "mean( , )"),
				new FunctionInfo("stdDev", ResMgr.getMessage(CLASS, 49611, "stdDev(x,y,...) - standard deviation"), "stdDev( , )"),
		};
		return statisticalFunctions;
	}
	
	/**
	 * Trigonometric group; atan2 is the only two-slot entry here.
	 */
	private static GroupInfo trigFunctions() {
		GroupInfo trigFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 36050, "Trigonometric"));
		trigFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("sin", ResMgr.getMessage(CLASS, 56557, "sin(x) - sine"), "sin( )"),
				new FunctionInfo("cos", ResMgr.getMessage(CLASS, 19038, "cos(x) - cosine"), "cos( )"),
				new FunctionInfo("tan", ResMgr.getMessage(CLASS, 7315, "tan(x) - tangent"), "tan( )"),
				new FunctionInfo("sec", ResMgr.getMessage(CLASS, 60580, "sec(x) - secant"), "sec( )"),
				new FunctionInfo("csc", ResMgr.getMessage(CLASS, 82953, "csc(x) - cosecant"), "csc( )"),
				new FunctionInfo("cot", ResMgr.getMessage(CLASS, 44520, "cot(x) - cotangent"), "cot( )"),
				new FunctionInfo("asin", ResMgr.getMessage(CLASS, 84309, "asin(x) - arc sine"), "asin( )"),
				new FunctionInfo("acos", ResMgr.getMessage(CLASS, 28084, "acos(x) - arc cosine"), "acos( )"),
				new FunctionInfo("atan", ResMgr.getMessage(CLASS, 20454, "atan(x) - arc tangent"), "atan( )"),
				new FunctionInfo("atan2", ResMgr.getMessage(CLASS, 95532, "atan2(x,y) - arc tangent of x/y"), "atan2( , )"),
				new FunctionInfo("asec", ResMgr.getMessage(CLASS, 8736, "asec(x) - arc secant"), "asec( )"),
				new FunctionInfo("acsc", ResMgr.getMessage(CLASS, 19957, "acsc(x) - arc cosecant"), "acsc( )"),
				new FunctionInfo("acot", ResMgr.getMessage(CLASS, 77813,"acot(x) - arc cotangent"), "acot( )"),
		};
		return trigFunctions;
	}

	/**
	 * Hyperbolic group; every entry takes one argument.
	 */
	private static GroupInfo hyperbolicFunctions() {
		GroupInfo hyperbolicFunctions = new GroupInfo(ResMgr.getMessage(CLASS, 72379, "Hyperbolic"));
		hyperbolicFunctions.functions = new FunctionInfo[] {
				new FunctionInfo("sinh", ResMgr.getMessage(CLASS, 34053, "sinh(x) - hyperbolic sine"), "sinh( )"),
				new FunctionInfo("cosh", ResMgr.getMessage(CLASS, 89898, "cosh(x) - hyperbolic cosine"), "cosh( )"),
				new FunctionInfo("tanh", ResMgr.getMessage(CLASS, 83073, "tanh(x) - hyperbolic tangent"), "tanh( )"),
				new FunctionInfo("sech", ResMgr.getMessage(CLASS, 61412, "sech(x) - hyperbolic secant"), "sech( )"),
				new FunctionInfo("csch", ResMgr.getMessage(CLASS, 14272, "csch(x) - hyperbolic cosecant"), "csch( )"),
				new FunctionInfo("coth", ResMgr.getMessage(CLASS, 7406, "coth(x) - hyperbolic cotangent"), "coth( )"),
				new FunctionInfo("asinh", ResMgr.getMessage(CLASS, 17683, "asinh(x) - hyperbolic arc sine"), "asinh( )"),
				new FunctionInfo("acosh", ResMgr.getMessage(CLASS, 40945, "acosh(x) - hyperbolic arc cosine"), "acosh( )"),
				new FunctionInfo("atanh", ResMgr.getMessage(CLASS, 62088, "atanh(x) - hyperbolic arc tangent"), "atanh( )"),
				new FunctionInfo("asech", ResMgr.getMessage(CLASS, 37804, "asech(x) - hyperbolic arc secant"), "asech( )"),
				new FunctionInfo("acsch", ResMgr.getMessage(CLASS, 61115, "acsch(x) - hyperbolic arc cosecant"), "acsch( )"),
				new FunctionInfo("acoth", ResMgr.getMessage(CLASS, 87037, "acoth(x) - hyperbolic arc cotangent"), "acoth( )"),
		};
		return hyperbolicFunctions;
	}

}
