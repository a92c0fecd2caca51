/*
 * Tests how DictionEngine.checkVariables sorts the variables it was given. Update variables go
 * into updatevars, each placed after the variables it depends on. END-mode variables go into
 * finalvars, and varorder keeps the order of adding. The helpers build variables with an ID and an
 * average mode, and linear wires dependencies as weighted entries. A missing ID, a cycle, or an
 * update variable resting on an END variable must each make checkVariables throw.
 */
package com.teltara.ui.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.IDictionVariable.AverageMode;
import com.teltara.ui.variables.AbstractDictionVariable;
import com.teltara.ui.variables.Complexity;
import com.teltara.ui.variables.LinearCalculatedVariable;
import com.teltara.ui.variables.MeanWordLength;
import com.teltara.ui.variables.NWordChars;
import com.teltara.ui.variables.NWordTokens;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Ordering of variables by checkVariables.
 */
class DictionEngineTest {

	/**
	 * Sets ID and mode on a freshly made variable and returns it with its own type, so a call can
	 * sit inside addVariable.
	 */
	private static <V extends AbstractDictionVariable> V var(V v, String id, AverageMode mode) {
		v.setID(id);
		v.setAverageMode(mode);
		return v;
	}

	/**
	 * Each dependency ID becomes one entry of weight 1; with no IDs the variable depends on
	 * nothing.
	 */
	private static LinearCalculatedVariable linear(String id, AverageMode mode, String... deps) {
		LinearCalculatedVariable v = var(new LinearCalculatedVariable(), id, mode);
		for (String dep : deps) {
			v.addEntry(dep, 1);
		}
		return v;
	}

	private static List<String> ids(List<IDictionVariable> vars) {
		List<String> result = new ArrayList<String>();
		for (IDictionVariable v : vars) {
			result.add(v.getID());
		}
		return result;
	}

	@Test
	void dependenciesComeFirstAndEndVariablesLast() throws Exception {
		DictionEngine engine = new DictionEngine();
		engine.addVariable(linear("Total", AverageMode.END, "MeanWordLength", "NWordTokens"));
		engine.addVariable(var(new MeanWordLength(), "MeanWordLength", AverageMode.AVG));
		engine.addVariable(var(new NWordTokens(), "NWordTokens", AverageMode.ADD));
		engine.addVariable(var(new NWordChars(), "NWordChars", AverageMode.ADD));
		engine.addVariable(linear("Late", AverageMode.END, "Total"));
		engine.checkVariables();

		// MeanWordLength was added before NWordTokens and NWordChars yet is evaluated after both;
		// Total and Late are absent because END variables go only to finalvars.
		assertEquals(List.of("NWordTokens", "NWordChars", "MeanWordLength"), ids(engine.updatevars));
		assertEquals(List.of("Total", "Late"), ids(engine.finalvars));
		// The user order is the order of adding, whatever the evaluation order.
		assertEquals(List.of("Total", "MeanWordLength", "NWordTokens", "NWordChars", "Late"), engine.varorder);
	}

	@Test
	void badDependenciesAreRejected() {
		// Complexity declares NWordTokens and NWordChars; NWordChars is missing.
		DictionEngine unresolved = new DictionEngine();
		unresolved.addVariable(var(new NWordTokens(), "NWordTokens", AverageMode.ADD));
		unresolved.addVariable(var(new Complexity(), "Complexity", AverageMode.AVG));
		UnresolvedDependencyException e = assertThrows(UnresolvedDependencyException.class, unresolved::checkVariables);
		assertEquals("NWordChars", e.otherID);
		assertEquals("Complexity", e.cause.getID());

		DictionEngine circular = new DictionEngine();
		circular.addVariable(linear("A", AverageMode.AVG, "B"));
		circular.addVariable(linear("B", AverageMode.AVG, "A"));
		assertThrows(CircularDependencyException.class, circular::checkVariables);

		// An update variable may not depend on an END variable.
		DictionEngine onEnd = new DictionEngine();
		onEnd.addVariable(linear("Sum", AverageMode.END));
		onEnd.addVariable(linear("Avg", AverageMode.AVG, "Sum"));
		// Avg, an AVG variable, rests on the END-mode Sum, and this is reported with the same
		// exception type as a cycle.
		assertThrows(CircularDependencyException.class, onEnd::checkVariables);
	}
}
