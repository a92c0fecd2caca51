<?xml version="1.0" encoding="UTF-8"?>
<!-- One segment of an analysis: its identifiers, its variables, their scores and the norm's normal range. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="../HelperFiles/common.xsl"/>
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:variable name="id" select="/output/segment/@id"/>
	<xsl:variable name="seg" select="document(/output/report/@href)/report/run/segment[@segmentID = $id]"/>
	<xsl:variable name="run" select="$seg/.."/>
	<xsl:variable name="norm" select="document(concat(/output/resources/@href, 'norms.xml'))/*/norm[@name = $run/settings/norm]"/>

	<xsl:template match="/">
		<html>
			<xsl:call-template name="head">
				<xsl:with-param name="title" select="$seg/@filename"/>
			</xsl:call-template>
			<body>
				<h2><xsl:value-of select="$seg/@filename"/></h2>
				<table>
					<tr><th>Analysis</th><td><xsl:value-of select="$run/@name"/> (<xsl:value-of select="$run/@date"/>)</td></tr>
					<tr><th>Original file</th><td><xsl:value-of select="$seg/@originalfile"/></td></tr>
					<tr><th>Segment</th><td><xsl:value-of select="$seg/@segmentname"/></td></tr>
					<xsl:if test="$seg/@stakeholder">
						<tr><th>Author</th><td><xsl:value-of select="$run/settings/stakeholders/stakeholder[@ID = $seg/@stakeholder]"/></td></tr>
					</xsl:if>
					<tr><th>Norm</th><td><xsl:value-of select="$norm/@label"/></td></tr>
					<xsl:for-each select="$seg/field">
						<tr><th><xsl:value-of select="$run/settings/fieldnames/fieldname[@id = current()/@id]"/></th><td><xsl:value-of select="."/></td></tr>
					</xsl:for-each>
				</table>
				<h3>Variables</h3>
				<table>
					<tr><th>Variable</th><th>Score</th><th>Normal range</th></tr>
					<xsl:for-each select="$seg/variables/*">
						<xsl:variable name="e" select="$norm/entry[@score = name(current())]"/>
						<tr>
							<td><xsl:value-of select="name()"/></td>
							<td class="n">
								<xsl:if test=". &lt; $e/@avg - $e/@stdev or . &gt; $e/@avg + $e/@stdev">
									<xsl:attribute name="class">n out</xsl:attribute>
								</xsl:if>
								<xsl:value-of select="."/>
							</td>
							<td class="n">
								<xsl:if test="$e">
									<xsl:value-of select="format-number($e/@avg - $e/@stdev, '0.00')"/> - <xsl:value-of select="format-number($e/@avg + $e/@stdev, '0.00')"/>
								</xsl:if>
							</td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
