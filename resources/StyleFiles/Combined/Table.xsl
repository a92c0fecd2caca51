<?xml version="1.0" encoding="UTF-8"?>
<!-- Every segment of the output file as one table: one row per segment, one column per variable. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="../HelperFiles/common.xsl"/>
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:variable name="segs" select="document(/output/report/@href)/report/run/segment"/>

	<xsl:template match="/">
		<html>
			<xsl:call-template name="head">
				<xsl:with-param name="title" select="'Analysis results'"/>
			</xsl:call-template>
			<body>
				<div id="tblcon" style="overflow: auto">
					<table>
						<tr>
							<th>Analysis</th><th>File</th><th>Segment</th><th>Author</th>
							<xsl:for-each select="$segs[1]/variables/*">
								<th><xsl:value-of select="name()"/></th>
							</xsl:for-each>
						</tr>
						<xsl:for-each select="$segs">
							<xsl:variable name="s" select="."/>
							<tr>
								<td><xsl:value-of select="../@name"/></td>
								<td><xsl:value-of select="@filename"/></td>
								<td><xsl:value-of select="@segmentname"/></td>
								<td><xsl:value-of select="../settings/stakeholders/stakeholder[@ID = $s/@stakeholder]"/></td>
								<xsl:for-each select="$segs[1]/variables/*">
									<td class="n"><xsl:value-of select="$s/variables/*[name() = name(current())]"/></td>
								</xsl:for-each>
							</tr>
						</xsl:for-each>
					</table>
				</div>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
