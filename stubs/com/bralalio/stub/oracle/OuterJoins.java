// Stands in for the Oracle database server (on H2 in Oracle mode) for tests and runs by hand:
// turns Oracle's (+) outer-join conditions into the LEFT JOINs that H2 runs.
package com.bralalio.stub.oracle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.TablesNamesFinder;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;
import net.sf.jsqlparser.util.deparser.StatementDeParser;

/**
 * Rewrites the (+) conditions of every SELECT in a statement, sub-selects included: the table whose
 * column carries (+) becomes a LEFT JOIN on all the (+) conditions that name it, the other tables
 * of the FROM list stay cross joined before it, and every other condition stays in WHERE. The
 * statement's parameters are numbered (?1, ?2, ...), as conditions that move into ON change their order.
 */
final class OuterJoins extends TablesNamesFinder {

    private OuterJoins() {
        init(false);
    }

    /**
     * Returns the statement with its (+) conditions turned into joins; a statement without "(+)"
     * is returned as it is.
     *
     * @param sql the statement as the project sends it
     * @return the statement that H2 runs
     * @throws SQLException if the statement cannot be read, or has a condition with (+) on both sides
     */
    static String rewrite(String sql) throws SQLException {
        if (sql == null || !sql.contains("(+)")) {
            return sql;
        }
        Statement st;
        try {
            st = CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e) {
            throw new SQLException("cannot read the (+) joins of: " + sql, e);
        }
        // The parser keeps one (+) of a condition that has it on both sides.
        if (count(st.toString()) < count(sql)) {
            throw new SQLException("ORA-01468: a predicate may reference only one outer-joined table", "42000", 1468);
        }
        try {
            st.accept(new OuterJoins());
        } catch (IllegalArgumentException e) {
            throw new SQLException(e.getMessage(), "42000", 1416);
        }
        StringBuilder sb = new StringBuilder();
        ExpressionDeParser expressions = new ExpressionDeParser() {
            @Override
            public void visit(JdbcParameter parameter) {
                getBuffer().append('?').append(parameter.getIndex());
            }
        };
        SelectDeParser selects = new SelectDeParser(expressions, sb);
        expressions.setSelectVisitor(selects);
        expressions.setBuffer(sb);
        st.accept(new StatementDeParser(expressions, selects, sb));
        return sb.toString();
    }

    private static int count(String sql) {
        return (sql.length() - sql.replace("(+)", "").length()) / 3;
    }

    @Override
    public void visit(PlainSelect select) {
        super.visit(select);
        if (select.getWhere() == null || select.getFromItem() == null) {
            return;
        }
        List<FromItem> items = new ArrayList<FromItem>();
        items.add(select.getFromItem());
        if (select.getJoins() != null) {
            for (Join j : select.getJoins()) {
                if (!j.isSimple()) {
                    return;
                }
                items.add(j.getRightItem());
            }
        }
        Set<String> names = new HashSet<String>();
        for (FromItem item : items) {
            names.add(name(item));
        }
        List<Expression> conditions = new ArrayList<Expression>();
        conjuncts(select.getWhere(), conditions);
        Map<String, List<Expression>> on = new LinkedHashMap<String, List<Expression>>();
        List<Expression> where = new ArrayList<Expression>();
        for (Expression e : conditions) {
            String table = optionalTable(e);
            if (table == null || !names.contains(table)) {
                where.add(e);
                continue;
            }
            ((SupportsOldOracleJoinSyntax) e).setOldOracleJoinSyntax(SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN);
            if (!on.containsKey(table)) {
                on.put(table, new ArrayList<Expression>());
            }
            on.get(table).add(e);
        }
        if (on.isEmpty()) {
            return;
        }
        FromItem first = null;
        List<Join> joins = new ArrayList<Join>();
        List<Join> outer = new ArrayList<Join>();
        for (FromItem item : items) {
            Join j = new Join();
            j.setRightItem(item);
            if (on.containsKey(name(item))) {
                j.setLeft(true);
                j.setOnExpression(and(on.get(name(item))));
                outer.add(j);
            } else if (first == null) {
                first = item;
            } else {
                j.setCross(true);
                joins.add(j);
            }
        }
        if (first == null) {
            throw new IllegalArgumentException("ORA-01416: two tables cannot be outer-joined to each other");
        }
        joins.addAll(outer);
        select.setFromItem(first);
        select.setJoins(joins);
        select.setWhere(where.isEmpty() ? null : and(where));
    }

    /** The alias of a FROM item, or the name of a table without alias, in upper case. */
    private static String name(FromItem item) {
        Alias alias = item.getAlias();
        if (alias != null) {
            return alias.getName().toUpperCase();
        }
        return item instanceof Table ? ((Table) item).getName().toUpperCase() : "";
    }

    /** Splits a condition at its ANDs, also inside parentheses that hold ANDs or a (+) condition. */
    private static void conjuncts(Expression e, List<Expression> out) {
        if (e instanceof AndExpression) {
            conjuncts(((AndExpression) e).getLeftExpression(), out);
            conjuncts(((AndExpression) e).getRightExpression(), out);
        } else if (e instanceof Parenthesis && (((Parenthesis) e).getExpression() instanceof AndExpression
                || optionalTable(((Parenthesis) e).getExpression()) != null)) {
            conjuncts(((Parenthesis) e).getExpression(), out);
        } else {
            out.add(e);
        }
    }

    /** The upper-case table qualifier of the column that carries (+) in a comparison, else null. */
    private static String optionalTable(Expression e) {
        if (!(e instanceof OldOracleJoinBinaryExpression)) {
            return null;
        }
        OldOracleJoinBinaryExpression b = (OldOracleJoinBinaryExpression) e;
        Expression marked = null;
        if (b.getOldOracleJoinSyntax() == SupportsOldOracleJoinSyntax.ORACLE_JOIN_RIGHT) {
            marked = b.getLeftExpression();
        } else if (b.getOldOracleJoinSyntax() == SupportsOldOracleJoinSyntax.ORACLE_JOIN_LEFT) {
            marked = b.getRightExpression();
        }
        if (!(marked instanceof Column) || ((Column) marked).getTable() == null
                || ((Column) marked).getTable().getName() == null) {
            return null;
        }
        return ((Column) marked).getTable().getName().toUpperCase();
    }

    private static Expression and(List<Expression> conditions) {
        Expression e = conditions.get(0);
        for (int i = 1; i < conditions.size(); i++) {
            e = new AndExpression(e, conditions.get(i));
        }
        return e;
    }
}
