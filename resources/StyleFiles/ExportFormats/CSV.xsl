<?xml version="1.0" encoding="UTF-8"?>
<!-- Comma or semicolon separated values, with the separator the driver passes: a header line, then
     one line per segment (all segments when the driver's segment id is 'null'). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:variable name="sep" select="/output/params/@sep"/>
	<xsl:variable name="id" select="/output/segment/@id"/>
	<xsl:variable name="all" select="document(/output/report/@href)/report/run/segment"/>
	<xsl:variable name="segs" select="$all[$id = 'null' or @segmentID = $id]"/>

	<xsl:template match="/">
		<xsl:text>"Analysis"</xsl:text><xsl:value-of select="$sep"/>
		<xsl:text>"File"</xsl:text><xsl:value-of select="$sep"/>
		<xsl:text>"Segment"</xsl:text><xsl:value-of select="$sep"/>
		<xsl:text>"Author"</xsl:text>
		<xsl:for-each select="$segs[1]/variables/*">
			<xsl:value-of select="$sep"/>
			<xsl:call-template name="q"><xsl:with-param name="v" select="name()"/></xsl:call-template>
		</xsl:for-each>
		<xsl:text>&#10;</xsl:text>
		<xsl:for-each select="$segs">
			<xsl:variable name="s" select="."/>
			<xsl:call-template name="q"><xsl:with-param name="v" select="../@name"/></xsl:call-template>
			<xsl:value-of select="$sep"/>
			<xsl:call-template name="q"><xsl:with-param name="v" select="@filename"/></xsl:call-template>
			<xsl:value-of select="$sep"/>
			<xsl:call-template name="q"><xsl:with-param name="v" select="@segmentname"/></xsl:call-template>
			<xsl:value-of select="$sep"/>
			<xsl:call-template name="q"><xsl:with-param name="v" select="../settings/stakeholders/stakeholder[@ID = $s/@stakeholder]"/></xsl:call-template>
			<xsl:for-each select="$segs[1]/variables/*">
				<xsl:value-of select="$sep"/>
				<xsl:call-template name="q"><xsl:with-param name="v" select="$s/variables/*[name() = name(current())]"/></xsl:call-template>
			</xsl:for-each>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>

	<!-- A value in double quotes, its own double quotes doubled. -->
	<xsl:template name="q">
		<xsl:param name="v"/>
		<xsl:text>"</xsl:text>
		<xsl:call-template name="dq"><xsl:with-param name="v" select="string($v)"/></xsl:call-template>
		<xsl:text>"</xsl:text>
	</xsl:template>

	<xsl:template name="dq">
		<xsl:param name="v"/>
		<xsl:choose>
			<xsl:when test="contains($v, '&quot;')">
				<xsl:value-of select="substring-before($v, '&quot;')"/>
				<xsl:text>""</xsl:text>
				<xsl:call-template name="dq"><xsl:with-param name="v" select="substring-after($v, '&quot;')"/></xsl:call-template>
			</xsl:when>
			<xsl:otherwise><xsl:value-of select="$v"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
